/*
 * Lets the user pick a city from a list sorted by pinyin initial, and stores the choice for the
 * current seat provider. filledData fetches areas on a worker thread, converts them into SortModel
 * entries in sourceDataList, and posts one message to the handler. On the UI thread the handler
 * hides the progress bar, sorts the list and installs the SortAdapter. Until that adapter exists,
 * the side bar ignores touches. A tap saves the city id and name, then finishes with RESULT_OK.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.http.MoponCaller;
import com.rensanex.cpp.cp.ap.ui.BaseActivity;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择城市页
 * @Title: AreaChooseActivity.java
 */
public class AreaChooseActivity extends BaseActivity{
	private SortAdapter adapter;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private PinyinComparator pinyinComparator;
	private CrazyPosterApplication application;
	private ProgressBar pb;
	
	
	/**
	 * Written on the worker thread and read only in handleMessage after the success message
	 * arrives.
	 */
	private List<SortModel> sourceDataList;
	/**
	 * Message codes passed from filledData to the handler: -1 for a thrown exception, 0 for an
	 * empty or missing result, and 1 when sourceDataList is ready.
	 */
	private final static int HANDLER_EXCEPTION = -1;
	private final static int HANDLER_ERROR = 0;
	private final static int HANDLER_GETDATA_SUCCESS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_areachoose);
		
		application = CrazyPosterApplication.getInstance();
		
		setTitle("选择城市");
        setBack();
		
		initViews();
	}

	private void initViews() {
		// 实例化拼音排序比较器
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.areachoose_sidebar);
		dialog = (TextView) findViewById(R.id.areachoose_tip);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no entry has that letter, and then the list
				// stays where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.areachoose_listview);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				String cityId = ((SortModel)adapter.getItem(position)).getId();
				String cityName = ((SortModel)adapter.getItem(position)).getName();
				// Preferences are keyed per provider, so Mopon and KouTicket each remember their
				// own city; for any other provider only the static fields below are updated.
				if(CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.Mopon){
					PreferencesKeeper.writePreference(AreaChooseActivity.this,
							Enums.PreferenceKeys.MoponCityName.toString(), Enums.PreferenceType.String,cityName);
					PreferencesKeeper.writePreference(AreaChooseActivity.this,
							Enums.PreferenceKeys.MoponCityNo.toString(), Enums.PreferenceType.String,cityId);
				}else if(CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.KouTicket){
					PreferencesKeeper.writePreference(AreaChooseActivity.this,
							Enums.PreferenceKeys.KouCityName.toString(), Enums.PreferenceType.String,cityName);
					PreferencesKeeper.writePreference(AreaChooseActivity.this,
							Enums.PreferenceKeys.KouCityNo.toString(), Enums.PreferenceType.String,cityId);
				}
				CrazyPosterApplication.cityId = cityId;
				CrazyPosterApplication.cityName = cityName;
				Log.i("crazyMovies", "cityId:"+cityId+",cityName:"+cityName);
				setResult(RESULT_OK);
				finish();
			}
		});
		pb = (ProgressBar)findViewById(R.id.areachoose_progress);
		// 加载城市数据
		filledData();
	}

	
	@Override
	protected void back() {
		// When this is the only activity the application tracks, going back would leave the app,
		// so an exit dialog is shown instead of finishing.
		if(application.getActivities().size() == 1){
			showExitDialog();
        }else{
        	finish();
        }
	}
	/**
	 * 填充数据
	 */
	private void filledData() {
		pb.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message message = new Message();
				
				try {
					List<Area> areas = null;
					// Any provider other than Mopon or KouTicket leaves areas null, which ends in
					// the no-data error message.
					if(CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.Mopon){
						areas = MoponCaller.getAreaList();
						// 只保留二级地区
				        if (areas != null) {
				            for (int i = 0; i < areas.size(); i++) {
				                if (areas.get(i).getAreaLevel() != 2) {
				                	areas.remove(i);
				                    // Stepping i back after a removal re-checks the element that
				                    // shifted into slot i; for example, with levels [1, 2] index 0
				                    // is removed, i returns to 0 and then finds the level-2 area.
				                    i--;
				                }
				            }
				        }
					}else if(CrazyPosterApplication.seatonline_type == Enums.SeatOnLineType.KouTicket){
						areas = CrazyPosterApplication._api.getCities();
					}
					if(areas != null && areas.size() > 0){
						sourceDataList = new ArrayList<SortModel>();
						for (int i = 0; i < areas.size(); i++) {
							SortModel sortModel = new SortModel();
							sortModel.setId(areas.get(i).getAreaNo());
							sortModel.setName(areas.get(i).getAreaName());
							
							// Only the first pinyin character decides the section; an empty or
							// null pinyin throws here and is reported through the exception
							// branch.
							String sortString = areas.get(i).getPinYin().substring(0, 1).toUpperCase();
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								sortModel.setSortLetters(sortString.toUpperCase());
							} else {
								// Anything outside A–Z, such as a digit, is grouped under "#".
								sortModel.setSortLetters("#");
							}

							sourceDataList.add(sortModel);
						}		
						message.what = HANDLER_GETDATA_SUCCESS;
					}else{
						message.obj = "没有数据";
						message.what = HANDLER_ERROR;
					}
				} catch (Exception e) {
					message.what = HANDLER_EXCEPTION;
					message.obj = e.getMessage();
					e.printStackTrace();
				}
				
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * A Handler built without a looper binds to the thread that creates it, which is the UI thread
	 * for this activity, so handleMessage may touch views; the progress bar is hidden whatever the
	 * outcome.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pb.setVisibility(View.GONE);
			if(msg.what == HANDLER_GETDATA_SUCCESS){
				// 根据a-z进行排序
				Collections.sort(sourceDataList, pinyinComparator);
				
				// The adapter becomes non-null here, which is what enables the side bar jumps and
				// item clicks.
				adapter = new SortAdapter(AreaChooseActivity.this, sourceDataList);
				sortListView.setAdapter(adapter);
			}else if(msg.what == HANDLER_ERROR){
				Toast.makeText(AreaChooseActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}else if(msg.what == HANDLER_EXCEPTION){
				// An exception whose message is null shows the generic unknown-error text.
				Toast.makeText(AreaChooseActivity.this, msg.obj == null ? "未知错误" : msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
			
		}
	};
}
