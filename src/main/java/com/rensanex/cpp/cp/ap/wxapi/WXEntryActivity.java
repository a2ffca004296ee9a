/*
 * The WeChat SDK opens this Activity to deliver responses: onCreate and onNewIntent hand the
 * intent to api.handleIntent, which calls onResp. Denials, cancels and other errors show a toast
 * and finish. A successful response of type 1 whose state matches the app session id passes its
 * auth code to bindWeChatUser. On a worker thread that method exchanges the code for a token,
 * stores it, reads the WeChat profile, then adopts an existing account or binds the openid to a
 * user. The outcome goes to MyHandler, which saves the user and opens MyScreenActivity or shows an
 * error toast.
 */
package com.rensanex.cpp.cp.ap.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.http.SocialMediaCaller;
import com.rensanex.cpp.cp.ap.ui.MyScreenActivity;
import com.rensanex.cpp.cp.ap.utils.Encrypt;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.Date;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private MyHandler myHandler;
    private final static int MSG_BIND_SUCCESS=1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
        
        myHandler = new MyHandler();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq arg0) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		Bundle bundle = new Bundle();;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "拒绝授权", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "取消授权", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			Log.i("crazyMoives",resp.getType()+"");
			// && short-circuits, so the SendAuth.Resp cast runs only when the type is 1. A
			// mismatched state or any other type just shows the sent toast.
			if(resp.getType()==1&&CrazyPosterApplication.getInstance().getSessionId().equals(((SendAuth.Resp) resp).state)){ // 微信登录
				// The response is copied through a Bundle into a new SendAuth.Resp, and the code
				// is read from that.
				resp.toBundle(bundle);
				SendAuth.Resp sp = new SendAuth.Resp(bundle);
				String code = sp.code;
				bindWeChatUser(code);
			}else{
				Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
			}
			// The activity finishes right after starting the worker thread. The result still
			// reaches myHandler, which starts the next screen and calls finish again.
			finish();
			break;
		default:
			Toast.makeText(this, "其他错误", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}
	
	private void bindWeChatUser(final String code){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// what starts at 0, which MyHandler treats as neither success nor failure. So a
				// null token, null profile JSON or a null or unrecognised check result ends with
				// only finish().
				Message message = new Message();
				try {
					// 获取微信开放平台的accessToken
					WeChatAccessToken wat = SocialMediaCaller.getWeChatToken(code);
					if(wat!=null){
						// 当前时间的毫秒数
						wat.setLast_time(new Date().getTime());
						// 本地存储这个token
						PreferencesKeeper.writeWeChatAccessToken(WXEntryActivity.this, wat);
						// 获取微信平台用户信息json串
						String json = SocialMediaCaller.getWechatUser(wat.getAccess_token(),wat.getOpenid());
						if(json!=null){
							JSONObject obj = new JSONObject(json);
							// 获得微信登录令牌
							String loginToken = obj.getString("openid");
							// 获得昵称
							String nickName = obj.getString("nickname");
							// 获取微信返回的头像
							String logo = obj.getString("headimgurl");
							
							// 首先检查是否存在微信登录令牌的用户
							String result = RemoteCaller.checkUserByToken(loginToken);
							String[] value = DoRemoteResult.doResult(result);
							// value[0] is a status string. "0" takes value[1] as User JSON and
							// reloads that user's info, while "1" goes on to bind the openid.
							if(value!=null&&value[0].equalsIgnoreCase("0")){// 如果已存在
								// 直接设置当前用户信息
								Type userType = new TypeToken<User>() {
								}.getType();
								Gson gsonC = new GsonBuilder().create();
								CrazyPosterApplication.currentUser = gsonC.fromJson(
										value[1], userType);
								CrazyPosterApplication.currentUserInfo = RemoteCaller.GetUserInfo(CrazyPosterApplication
										.getInstance().getSessionId(),
										CrazyPosterApplication.currentUser.getUserId());
								
								message.what=MSG_BIND_SUCCESS;
							}else if(value!=null&&value[0].equalsIgnoreCase("1")){
								// 如果用户未注册过则需要注册一个新用户，在这个用户中
								// 绑定微信登录令牌
								String userStatus = PreferencesKeeper.getString(WXEntryActivity.this,
							        	Enums.PreferenceKeys.User_status.toString(), null);
	    				        User user ;
								// A "cancelled" status registers a fresh account and logs into it
								// with the password's MD5. Its name is 5 random characters plus
								// the current milliseconds and its password is 5 random
								// characters. On success, the user returned by GetUser is the one
								// bound. Any other status binds
								// CrazyPosterApplication.currentUser.
								if("cancelled".equals(userStatus)){
									String temploginToken = StringUtils.getRandomString(5)+String.valueOf(System.currentTimeMillis());
	    					        String tempPsd = StringUtils.getRandomString(5);
	    					        user = new User();
	    					        user.setName(temploginToken);
	    					        user.setPassword(tempPsd);
	    					        // 调用服务器端注册接口，注册新用户
									value = DoRemoteResult.doResult(RemoteCaller.RegisterUser(user));
									if(value!=null&&value[0].equals("0")){// 如果注册成功
										result = RemoteCaller.Login(temploginToken,Encrypt.toMD5(tempPsd));
										String[] results= DoRemoteResult.doResult(result);
										if(results[0].equalsIgnoreCase("0")){// 如果登录成功
											user = RemoteCaller.GetUser(results[1], user.getName()); // 得到用户信息
										}else{
											message.what = -1;
											message.obj = "登陆不成功";
										}
									}else{
										message.what = -1;
										message.obj = "注册不成功";
									}
								}else{
									user = CrazyPosterApplication.currentUser;
								}
								// what is -1 only when registration or login failed. The check
								// keeps bindUser from running then and keeps that error message.
								if(message.what!=-1&&user!=null&&RemoteCaller.bindUser(user.getUserId(), nickName, 
										loginToken, Enums.SocialType.weixin.toString(), logo)){
									// Once bound, the local user's name becomes the openid, and
									// its nickname and logo come from WeChat.
									user.setName(loginToken);
									user.setNickName(nickName);
									user.setLogo(logo);
									CrazyPosterApplication.currentUser = user; // 设置当前用户
									UserInfo userInfo = RemoteCaller.GetUserInfo(CrazyPosterApplication
											.getInstance().getSessionId(),
											CrazyPosterApplication.currentUser.getUserId());
									CrazyPosterApplication.currentUserInfo = userInfo;
									message.what = MSG_BIND_SUCCESS;
								}else if(message.what!=-1){
									message.what = -1;
									message.obj = "bind failed!";
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception, such as the JSONException getString throws for a missing
					// field, sends its message to the handler as a failure.
					message.what=-1;
					message.obj=e.getMessage();
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may show toasts and
	 * start activities.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try{
				if(msg.what==MSG_BIND_SUCCESS){
					// The user and the "formal" status are saved before MyScreenActivity opens, so
					// the rest of the app reads the new login.
					PreferencesKeeper.writePrefUser(WXEntryActivity.this, CrazyPosterApplication.currentUser);
					PreferencesKeeper.writePreference(WXEntryActivity.this,Enums.PreferenceKeys.User_status.toString(),
							Enums.PreferenceType.String, "formal");
					Intent intent = new Intent(WXEntryActivity.this, MyScreenActivity.class);
					startActivity(intent);
				}else if(msg.what==-1){
					Toast.makeText(WXEntryActivity.this, (msg.obj==null)?"null":msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(WXEntryActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			// Runs for every message, whatever its what value.
			finish();
		}
	}
}
