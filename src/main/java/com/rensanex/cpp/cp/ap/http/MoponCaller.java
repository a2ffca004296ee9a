/*
 * Wraps a remote XML-over-HTTP cinema ticketing API for the app. Each public method builds a
 * request envelope with toXml, either through doMoponPost or inline, and posts it as the single
 * form field "param" to serverPath through the shared httpClient. It then reads errCode and errMsg
 * from the response head and turns the body children into model objects. The area, cinema, film
 * and showtime lookups first check ConfigCache, keyed by serverPath plus the method name and
 * arguments, and cache only the body XML of successful replies, so a cache hit skips the network
 * and runs the same parsing. Order, voucher and seat calls skip the cache. Every response is
 * parsed by parseXml.
 */
package com.rensanex.cpp.cp.ap.http;

import android.util.Log;

import com.rensanex.cpp.cp.ap.seatonline.Area;
import com.rensanex.cpp.cp.ap.seatonline.CharacterParser;
import com.rensanex.cpp.cp.ap.seatonline.Cinema;
import com.rensanex.cpp.cp.ap.seatonline.ConfigCache;
import com.rensanex.cpp.cp.ap.seatonline.Film;
import com.rensanex.cpp.cp.ap.seatonline.OrderInfo;
import com.rensanex.cpp.cp.ap.seatonline.OrderItem;
import com.rensanex.cpp.cp.ap.seatonline.SeatInfo;
import com.rensanex.cpp.cp.ap.seatonline.ShowInfo;
import com.rensanex.cpp.cp.ap.utils.Encrypt;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MoponCaller {

	/**
	 * One static client shared by every request in this class.
	 */
	static HttpClient httpClient = new HttpClient();
	/**
	 * Passed as the timeout argument to every httpClient.doPost call here.
	 */
	private static int NORMAL_TIMEOUT = 6000;
	/**
	 * Written as appKey into the head of every request envelope.
	 */
	private static String MoponAppKey = "YOUR_APP_KEY";
	/**
	 * Never sent as a field itself; it is only concatenated into the strings hashed by
	 * Encrypt.toMD5 for valiCode and Sign.
	 */
	private static String MoponAppPassword = "YOUR_APP_PASSWORD";
	
	/**
	 * Resolved once when the class loads; it is both the POST target and the prefix of every cache
	 * key.
	 */
	static String serverPath=Configuration.resolve("http://api.example:7031/External/Web/ExternalWebInterface.ashx");
	/**
	 * Used by getAreaList to fill each Area's PinYin from its name.
	 */
	private static CharacterParser characterParser = CharacterParser.getInstance();

	/**
	 * 获取有卖票区域
	 */
	public static List<Area> getAreaList(){
		List<Area> areas = null;
		String result = null;
		// The key carries no arguments, so there is exactly one cached area list.
		String key=serverPath+"getAreaList";
		String cache_area=ConfigCache.getUrlCache(key);
		
		// A cached value is the body XML saved below, so it goes straight to the parsing step
		// without a network call.
		if (cache_area!=null) {
			result=cache_area;
		} else {
			
			try {
					// No parameters are passed, so toXml emits a head-only envelope with no body
					// element.
					PostParameter[] innerParams={new PostParameter("param",doMoponPost("getAreaList",null))};
			
					String resp=httpClient.doPost(innerParams, serverPath,NORMAL_TIMEOUT);
	
					String responseCode=null;
					String errMsg="";
	
					Element root = parseXml(resp).getRootElement();
	
					// If the response has several head elements, the last one's errCode and errMsg
					// win; timeStamp and tradaId are read but not used.
					Iterator<?> headIterator=root.elementIterator("head");
					while(headIterator.hasNext()){
						Element headE = (Element) headIterator.next();
						
						headE.elementTextTrim("timeStamp");
						
						headE.elementTextTrim("tradaId");
						responseCode=headE.elementTextTrim("errCode");
						errMsg=headE.elementTextTrim("errMsg");
					}
	
					// body
					if("0".equals(responseCode)){
						Element bodyE = root.element("body");
						result = bodyE.asXML();
						
						// Only the serialised body element is cached, which is what lets cached
						// and fresh results share the parsing below.
						ConfigCache.setUrlCache(result, key);
					}else{
						Log.d("Mopon Error", "=========getAreaList Error:" + errMsg);
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		//解析数据
		if (result!=null) {
			
			try {
				Document doc = parseXml(result);
				Iterator<?> iter_=doc.getRootElement().elementIterator();
				// The list exists from this point, so an exception in a later entry returns the
				// areas gathered so far; a parse failure before this returns null.
				areas = new ArrayList<Area>();
	
				while (iter_.hasNext()) {
					Element e = (Element) iter_.next();
					
					String iAreaLevel=e.elementTextTrim("AreaLevel");
					// Entries whose AreaLevel is anything other than "2" are skipped without being
					// parsed further.
					if("2".equals(iAreaLevel)){
						Area area=new Area();
						area.setAreaNo(e.elementTextTrim("AreaNo"));
						area.setAreaName(e.elementTextTrim("AreaName"));
						area.setAreaLevel(Integer.parseInt(e.elementTextTrim("AreaLevel")));
						area.setpAreaNo(e.elementTextTrim("pAreaNo"));
						area.setPinYin(characterParser.getSpelling(area.getAreaName()));
						areas.add(area);
					}
	
				}
			} catch (Exception e1) {
			}
		
		}

		// Null when neither the cache nor the server produced a body; an empty list when the body
		// has no level-2 entries.
		return areas;
	}

	/**
	 * 获取有卖票影院
	 */
	public static List<Cinema> getCinemas(String areaNo, String filmNo){
		List<Cinema> cinemas = null;
		String result = null;
		// filmNo appears in the key only when non-null, e.g. areaNo "A1" with filmNo null gives
		// serverPath + "getCinemas?areaNo=A1", kept apart from any per-film list.
		String key=serverPath + "getCinemas?areaNo="+areaNo+(filmNo!=null?("&filmNo="+filmNo):"");
		String cache_cinema=ConfigCache.getUrlCache(key);
		
		if (cache_cinema!=null) {
			result=cache_cinema;
		}else{
			try {

				PostParameter[] postParameters = new PostParameter[2];
				postParameters[0] = new PostParameter("areaNo", areaNo);
				// A null filmNo is still sent: toXml creates the element and leaves it empty.
				postParameters[1] = new PostParameter("filmNo", filmNo);

				String resp = doMoponPost("getCinemas", postParameters);
				
				PostParameter[] innerParams={new PostParameter("param",resp)};
				
				resp=httpClient.doPost(innerParams, serverPath,NORMAL_TIMEOUT);
				
				//资源是否请求成功
				String responseCode=null;
				String errMsg="";
				Element root = parseXml(resp).getRootElement();	
				Iterator<?> headIterator=root.elementIterator("head");
				while(headIterator.hasNext()){
					Element headE = (Element) headIterator.next();
					
					headE.elementTextTrim("timeStamp");
					
					headE.elementTextTrim("tradaId");
					responseCode=headE.elementTextTrim("errCode");
					errMsg=headE.elementTextTrim("errMsg");
				}

				//解析资源
				if("0".equals(responseCode)){
					Element bodyE = root.element("body");
					result = bodyE.asXML();
					
					ConfigCache.setUrlCache(result, key);
				}else{
					Log.d("Mopon Error", "=========getCinemas Error:" + errMsg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//解析数据
		if(result!=null){

			Document doc;
			try {
				doc = parseXml(result);
				Iterator<?> iter_ = doc.getRootElement().elementIterator();
	
				cinemas = new ArrayList<Cinema>();

				while (iter_.hasNext()) {
					Element e = (Element) iter_.next();
					// Integer.valueOf throws on a missing or non-numeric SellFlag, which ends the
					// loop and returns the cinemas collected before it.
					int iSellFlag = Integer.valueOf(e.elementTextTrim("SellFlag"));
					// Only entries with SellFlag 1 or 3 become Cinema objects; others are dropped.
					if (iSellFlag == 1 || iSellFlag==3) {
						Cinema cinema = new Cinema();
						cinema.setAreaNo(e.elementTextTrim("AreaNo"));
						cinema.setAreaName(e.elementTextTrim("AreaName"));
						cinema.setAddress(e.elementTextTrim("Address"));
						cinema.setCinemaNo(e.elementTextTrim("CinemaNo"));
						cinema.setCinemaName(e.elementTextTrim("CinemaName"));
						cinema.setCinemaLogo(e.elementTextTrim("CinemaLogo"));
						cinema.setAverageDegree(Float.valueOf(e.elementTextTrim("AverageDegree")));
						cinema.setPhoneNo(e.elementTextTrim("PhoneNo"));
						cinema.setTraffic(e.elementTextTrim("Traffic"));
						cinema.setFouseAmount(Integer.valueOf(e.elementTextTrim("FouseAmount")));
						cinema.setLatLng(e.elementTextTrim("LatLng"));
						cinema.setSellFlag(Integer.valueOf(e.elementTextTrim("SellFlag")));
	
						cinemas.add(cinema);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return cinemas;
	}

	/**
	 * 获取正在上映的电影
	 */
	public static List<Film> getHotFilms(String AreaNo, String CinemaNo){
		List<Film> films = null;
		String result = null;
		// With both arguments present, e.g. "A1" and "C9", the key is serverPath +
		// "getHotFilms?AreaNo=A1&CinemaNo=C9".
		String key=serverPath + "getHotFilms" + (AreaNo != null ? ("?AreaNo=" + AreaNo) : "")
				+ (CinemaNo != null ? ("&CinemaNo=" + CinemaNo) : "");
		
		String cache_films=ConfigCache.getUrlCache(key);
		if(cache_films!=null){
			result=cache_films;
		}else{
		
			
			try {

				PostParameter[] postParameters = new PostParameter[2];
				postParameters[0] = new PostParameter("AreaNo", AreaNo);
				postParameters[1] = new PostParameter("CinemaNo", CinemaNo);

				String resp = doMoponPost("getHotFilms", postParameters);
				
				PostParameter[] innerParams={new PostParameter("param",resp)};
				
				resp=httpClient.doPost(innerParams, serverPath,NORMAL_TIMEOUT);
				
				//资源是否请求成功
				String responseCode=null;
				String errMsg="";
				Element root = parseXml(resp).getRootElement();	
				Iterator<?> headIterator=root.elementIterator("head");
				while(headIterator.hasNext()){
					Element headE = (Element) headIterator.next();
					
					headE.elementTextTrim("timeStamp");
					
					headE.elementTextTrim("tradaId");
					responseCode=headE.elementTextTrim("errCode");
					errMsg=headE.elementTextTrim("errMsg");
				}

				//解析资源
				if("0".equals(responseCode)){
					Element bodyE = root.element("body");
					result = bodyE.asXML();
					
					ConfigCache.setUrlCache(result, key);
				}else{
					Log.d("Mopon Error", "=========getHotFilms Error:" + errMsg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//解析数据
		if (result!=null) {
			try {
				Document doc = parseXml(result);
				Iterator<?> iter = doc.getRootElement().elementIterator();
				films = new ArrayList<Film>();
				
				while (iter.hasNext()) {
					Element e = (Element) iter.next();
					// Every body child becomes a Film; unlike the area and cinema lookups there is
					// no filtering.
					Film film = new Film();
					film.setFilmNo(e.elementTextTrim("FilmNo"));
					film.setFilmName(e.elementTextTrim("FilmName"));
					film.setFrontImg(e.elementTextTrim("FrontImg"));
					film.setLanguage(e.elementTextTrim("Language"));
					// Numeric fields are parsed strictly; a missing or malformed value throws, and
					// the empty catch returns the films built up to that entry.
					film.setDuration(Integer.valueOf(e.elementTextTrim("Duration")));
					film.setFilmType(e.elementTextTrim("FilmType"));
					film.setCompany(e.elementTextTrim("Company"));
					film.setDirector(e.elementTextTrim("Director"));
					film.setMainActors(e.elementTextTrim("MainActors"));
					film.setFirstShowDate(e.elementTextTrim("FirstShowDate"));
					film.setOriginArea(e.elementTextTrim("OriginArea"));
					film.setAverageDegree(Float.valueOf(e.elementTextTrim("AverageDegree")));
					film.setSaleAmount(Integer.valueOf(e.elementTextTrim("SaleAmount")));
					film.setFouseAmount(Integer.valueOf(e.elementTextTrim("FouseAmount")));
					film.setSalePrice(Float.valueOf(e.elementTextTrim("SalePrice")));
					film.setTicketPrice(Float.valueOf(e.elementTextTrim("TicketPrice")));
					film.setHengPic(e.elementTextTrim("HengPic"));
					film.setGaoqingPic(e.elementTextTrim("GaoqingPic"));

					films.add(film);
				}
			} catch (Exception e1) {
			}
		}
		
		return films;
	}

	/**
	 * ShowTime(根据电影院和电影查询场次)
	 */
	public static List<ShowInfo> getShowTimeByCinemaNoFilmNo(String cinemaNo, String filmNo) {
		List<ShowInfo> shows = null;
		String result = null;
		// Same key scheme as the other lookups: each argument is appended only when non-null.
		String key = serverPath + "getShowTimeByCinemaNoFilmNo"
				+ (cinemaNo != null ? ("?cinemaNo=" + cinemaNo) : "")
				+ (filmNo != null  ? ("&filmNo=" + filmNo) : "");
		String cache_showtime = ConfigCache.getUrlCache(key);
		
		if (cache_showtime!=null) {
			result=cache_showtime;
		} else {

			try {
				PostParameter[] postParameters = { new PostParameter(
						"cinemaNo", cinemaNo), new PostParameter("filmNo",
						filmNo) };

				String resp = doMoponPost("getShowTimeByCinemaNoFilmNo", postParameters);
				
				PostParameter[] innerParams={new PostParameter("param",resp)};
				
				resp=httpClient.doPost(innerParams, serverPath,NORMAL_TIMEOUT);
				
				//资源是否请求成功
				String responseCode=null;
				String errMsg="";
				Element root = parseXml(resp).getRootElement();	
				Iterator<?> headIterator=root.elementIterator("head");
				while(headIterator.hasNext()){
					Element headE = (Element) headIterator.next();
					
					headE.elementTextTrim("timeStamp");
					
					headE.elementTextTrim("tradaId");
					responseCode=headE.elementTextTrim("errCode");
					errMsg=headE.elementTextTrim("errMsg");
				}

				//解析资源
				if("0".equals(responseCode)){
					Element bodyE = root.element("body");
					result = bodyE.asXML();
					
					ConfigCache.setUrlCache(result, key);
				}else{
					Log.d("Mopon Error", "=========getShowTimeByCinemaNoFilmNo Error:" + errMsg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//解析数据
		if (result!=null) {
			try {
				Document doc = parseXml(result);
				Iterator<?> iters = doc.getRootElement().elementIterator();
				shows = new ArrayList<ShowInfo>();
				while (iters.hasNext()) {
					Element e = (Element) iters.next();
					ShowInfo showInfo = new ShowInfo();
					showInfo.setSeqNo(e.elementTextTrim("SeqNo"));// 场次标识
					showInfo.setShowDate(e.elementTextTrim("ShowDate"));// 放映日期
					showInfo.setShowTime(e.elementTextTrim("ShowTime"));// 放映时间
					String type = e.elementTextTrim("ShowType");
					// Numeric ShowType codes 0 to 3 become the labels 2D, 3D, 4D and IMAX; any
					// other number keeps its raw text, e.g. "7" stays "7", and non-numeric text
					// throws.
					switch (Integer.valueOf(type)) {
					case 0:
						type = "2D";// 2D电影
						break;
					case 1:
						type = "3D";// 3D电影
						break;
					case 2:
						type = "4D";// 4D电影
						break;
					case 3:
						type = "IMAX";// IMAX电影
						break;
					default:
						break;
					}
					showInfo.setShowType(type);// 放映类别
					showInfo.setLanguage(e.elementTextTrim("Language"));// 放映语言
					showInfo.setHallNo(e.elementTextTrim("HallNo"));// 影厅标识
					showInfo.setHallName(e.elementTextTrim("HallName"));// 影厅名称
					showInfo.setSeatNum(Integer.valueOf(e.elementTextTrim("SeatNum")));// 放映座位数
					showInfo.setCinemaPrice(Float.valueOf(e.elementTextTrim("CinemaPrice")));// 影院价格
					showInfo.setSalePrice(Float.valueOf(e.elementTextTrim("SalePrice")));// 销售价格

					shows.add(showInfo);
				}
			} catch (Exception e1) {
			}
		}
		

		return shows;
	}

	/**
	 * Builds the envelope inline instead of through doMoponPost so that the TimeStamp hashed into
	 * Sign is the same one sent in the head.
	 */
	public static String[] queryVoucherSMS(String OrderNo){
		
		
		String appKey = MoponAppKey;
		Calendar rightNow = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		// A 14-digit local-time string from year down to seconds; it feeds both valiCode and Sign.
		String TimeStamp = fmt.format(rightNow.getTime());
		
		Log.d("Mopon", "queryVoucherSMS-TimeStamp:" + TimeStamp);
		String valiCode = Encrypt.toMD5(TimeStamp + MoponAppPassword);

		String tradaId = "queryVoucherSMS";
		
		PostParameter[] postParameters = new PostParameter[2];
		postParameters[0] = new PostParameter("OrderNo", OrderNo);
		// Sign is the hash of OrderNo, then TimeStamp, then the password, concatenated in that
		// order.
		String Sign = Encrypt.toMD5(OrderNo + TimeStamp + MoponAppPassword);
		postParameters[1] = new PostParameter("Sign", Sign);

		String resp = toXml(appKey, TimeStamp, valiCode, tradaId, postParameters);
		
		Log.d("Mopon", resp);
		
		String[] resultStr=null;
		
		try {
			if (resp != null) {
				PostParameter[] innerParams={new PostParameter("param",resp)};
				resp = httpClient.doPost(innerParams, serverPath, NORMAL_TIMEOUT);

				if(resp!=null){
					// 资源是否请求成功
					String responseCode = null;
					String errMsg = "";
					Element root = parseXml(resp).getRootElement();
					Iterator<?> headIterator = root.elementIterator("head");
					while (headIterator.hasNext()) {
						Element headE = (Element) headIterator.next();
						headE.elementTextTrim("timeStamp");
						headE.elementTextTrim("tradaId");
						responseCode = headE.elementTextTrim("errCode");
						errMsg = headE.elementTextTrim("errMsg");
					}

					// 解析资源
					if ("0".equals(responseCode)) {
						
						// The array is created only on success, laid out as [0] OrderNo, [1]
						// OrderStatus, [2] VoucherNo, [3] BarcodeImage, [4] SmsContent; fields
						// absent from the reply stay null.
						resultStr = new String[5];
						
						Iterator<?> iters = root.elementIterator("body");
						while (iters.hasNext()) {

							Element itemE = (Element) iters.next();
							// 一个订单号
							Iterator<?> iters_ = itemE.elementIterator("OrderInfo");
							while (iters_.hasNext()) {

								Element bE = (Element) iters_.next();
								resultStr[0] = bE.elementTextTrim("OrderNo");
								resultStr[1] = bE.elementTextTrim("OrderStatus");// -1生成二维码失败 0未付款；1付款，生成二维码，未审核，等待审核；2付款，生成二维码，审核拒绝，等待重审；3付款，生成二维码，审核通过，等待出票；4付款，生成二维码，出票失败，需人工干预；5付款，生成二维码，票已出，系统检测无法出票
							}
							// 多张影票卡
							Iterator<?> iters_v = itemE.elementIterator("VoucherInfo");
							while (iters_v.hasNext()) {

								Element item_bE = (Element) iters_v.next();
								Iterator<?> iter_di_v = item_bE.elementIterator("item");

								// Each further voucher item overwrites slots 2 to 4, so with
								// several vouchers only the last one's values are returned.
								while (iter_di_v.hasNext()) {

									Element iE_v = (Element) iter_di_v.next();
									resultStr[2] = iE_v.elementTextTrim("VoucherNo");// 影票卡号
									resultStr[3] = iE_v.elementTextTrim("BarcodeImage");// 开场前有效的影票二维码地址
									resultStr[4] = iE_v.elementTextTrim("SmsContent");// 交易成功后的回复短信内容
									
								}
							}
							
						}
					} else {
						Log.d("Mopon","Error:" + errMsg);
					}
				}
			}
		} catch (Exception e2) {
			Log.d("Mopon", "Error:" + e2.getMessage());
			e2.printStackTrace();
		}
		
		// Null when the request fails, the server returns a non-zero errCode or an exception is
		// caught.
		return resultStr;
	}

	/**
	 * Item 订单确认
	 */
	public static String[] confirmOrder(String Mobile, String OrderNo,float orderPrice, float payment) {
		
		// The "#.00" pattern always gives two decimals and no forced integer digit, e.g. 35.5f
		// becomes "35.50" and 0.5f becomes ".50"; the same strings are sent and hashed.
		String orderPriceStr = new DecimalFormat("#.00").format(orderPrice);
		String paymentStr = new DecimalFormat("#.00").format(payment);
		
		// n fills the five slots in order, so the array size has to match the number of parameters
		// added.
		int n = 0;
		PostParameter[] postParameters = new PostParameter[5];
		postParameters[n++] = new PostParameter("Mobile", Mobile);
		postParameters[n++] = new PostParameter("OrderNo", OrderNo);
		postParameters[n++] = new PostParameter("orderPrice",orderPriceStr);
		postParameters[n++] = new PostParameter("payment",paymentStr );
		// The lowercase "sign" covers Mobile, OrderNo, the formatted orderPrice and the password,
		// but not payment.
		String Sign = Encrypt.toMD5(Mobile + OrderNo + orderPriceStr+ MoponAppPassword);
		postParameters[n++] = new PostParameter("sign", Sign);
		
		String resp = doMoponPost("confirmOrderDetail",postParameters);
		
		Log.d("Mopon", resp);
		
		// Always returns this four-element array, laid out as OrderNo, OrderStatus, VoucherId,
		// BarCodeImageUrl; on any failure every slot stays null.
		String[] resultStr = new String[4];
		
		try {
			
			if (resp != null) {
				PostParameter[] innerParams={new PostParameter("param",resp)};
				resp = httpClient.doPost(innerParams, serverPath,NORMAL_TIMEOUT);

				if (resp != null) {
					// 资源是否请求成功
					String responseCode = null;
					String errMsg = "";
					Element root = parseXml(resp).getRootElement();
					Iterator<?> headIterator = root.elementIterator("head");
					while (headIterator.hasNext()) {
						Element headE = (Element) headIterator.next();
						headE.elementTextTrim("timeStamp");
						headE.elementTextTrim("tradaId");
						responseCode = headE.elementTextTrim("errCode");
						errMsg = headE.elementTextTrim("errMsg");
					}

					// 解析资源
					if ("0".equals(responseCode)) {
						Iterator<?> iters = root.elementIterator("body");
						
						while (iters.hasNext()) {

							// If several body elements are present, the last one's values are
							// kept.
							Element bE = (Element) iters.next();
							resultStr[0] = bE.elementTextTrim("OrderNo");
							resultStr[1] = bE.elementTextTrim("OrderStatus");
							resultStr[2] = bE.elementTextTrim("VoucherId");
							resultStr[3] = bE.elementTextTrim("BarCodeImageUrl");
						}
						
					} else {
						Log.d("Mopon", "Error:" + errMsg);
					}

				}
			}
		} catch (Exception e2) {
			Log.d("Mopon", "Error:" + e2.getMessage());
			e2.printStackTrace();
		}
		
		return resultStr;
	}

	/**
	 * 座位票订单生成接口
	 */
	public static OrderInfo createSeatTicketOrder(String Mobile,String CinemaNo, String FilmNo, String SeqNo, String HallNo,float Price,String Seats,String CityNo) throws Exception {
		// Every order placed here uses OrderType "1" and IsCustomPrice 1; OrderType is also part
		// of the Sign hash.
		String OrderType = "1";
		int IsCustomPrice=1;
		
		// Same two-decimal formatting as confirmOrder, so the Price field and the hashed price
		// string are identical.
		String price = new DecimalFormat("#.00").format(Price);

		PostParameter[] postParameters = new PostParameter[11];
		postParameters[0] = new PostParameter("Mobile", Mobile);
		postParameters[1] = new PostParameter("OrderType", OrderType);
		postParameters[2] = new PostParameter("CinemaNo", CinemaNo);
		postParameters[3] = new PostParameter("FilmNo", FilmNo);
		postParameters[4] = new PostParameter("SeqNo", SeqNo);
		postParameters[5] = new PostParameter("HallNo", HallNo);
		postParameters[6] = new PostParameter("Price", price);
		postParameters[7] = new PostParameter("Seats", Seats);
		postParameters[8] = new PostParameter("CityNo", CityNo);
		// Passed as an int; toXml writes it through toString, so the element text is "1".
		postParameters[9] = new PostParameter("IsCustomPrice",IsCustomPrice);
		
		// Concatenation order matters for the hash; Seats, CityNo and IsCustomPrice are sent but
		// not signed.
		String Sign = Encrypt.toMD5(Mobile + OrderType + CinemaNo + FilmNo+ SeqNo + HallNo + price + MoponAppPassword);
		postParameters[10] = new PostParameter("Sign", Sign);
		
		String resp = doMoponPost("createSeatTicketOrder", postParameters);
		
		Log.d("Mopon", resp);
		
		OrderInfo order = null;
		
		if (resp != null) {
			try {
				PostParameter[] innerParams={new PostParameter("param",resp)};
				resp = httpClient.doPost(innerParams, serverPath,NORMAL_TIMEOUT);

				if (resp != null) {
					// 资源是否请求成功
					String responseCode = null;
					String errMsg = "";
					Element root = parseXml(resp).getRootElement();
					Iterator<?> headIterator = root.elementIterator("head");
					while (headIterator.hasNext()) {
						Element headE = (Element) headIterator.next();
						headE.elementTextTrim("timeStamp");
						headE.elementTextTrim("tradaId");
						responseCode = headE.elementTextTrim("errCode");
						errMsg = headE.elementTextTrim("errMsg");
					}

					// 解析资源
					if ("0".equals(responseCode)) {
						Iterator<?> iters = root.elementIterator("body");
						while (iters.hasNext()) {
							order = new OrderInfo();

							Element bE = (Element) iters.next();
							order.setOrderNo(bE.elementTextTrim("OrderNo"));// 订单号码
							order.setOrderTime(bE.elementTextTrim("OrderTime"));// 订单时间
							order.setOrderPrice(Float.valueOf(bE.elementTextTrim("OrderPrice")));// 订单总金额
							order.setPrice(Float.valueOf(bE.elementTextTrim("Price")));// 票单价
							order.setFilmNo(bE.elementTextTrim("FilmNo"));// 影片标识
							order.setCinemaNo(bE.elementTextTrim("CinemaNo"));// 影院标识
							order.setSeqNo(bE.elementTextTrim("SeqNo"));// 场次标识
							String seats=bE.elementTextTrim("Seats");// 所选座位
							// Seats is split on '|', and each piece is split on '_' with the row
							// at index 1 and the column at index 2; e.g. "a_5_7|a_5_8" gives count
							// 2 and seats "5排7座/5排8座" once the trailing slash is cut.
							String[] ss=seats.split("[|]");
							if(ss!=null){
								order.setCount(ss.length);

								seats="";
								for (int i = 0; i < ss.length; i++) {
									seats +=ss[i].split("_")[1]+"排"+ss[i].split("_")[2]+"座/";
								}
								order.setSeats(seats.substring(0,seats.length()-1));
							}
							
							order.setSign(bE.elementTextTrim("Sign"));// 签名
						}
						
					} else {	// 错误信息
						
						Log.d("Mopon", "Error:" + errMsg);
						
						// A non-zero errCode still returns an OrderInfo, carrying the code and
						// message, so callers can tell a server rejection from a null result; a
						// non-numeric code throws instead.
						order = new OrderInfo();
						order.setErrorCode(Integer.valueOf(responseCode));
						order.setError(errMsg);
						
					}

				}
			} catch (Exception e2) {
				Log.d("Mopon", "Error:" + e2.getMessage());
				e2.printStackTrace();

				// Unlike the lookup methods, parsing and network exceptions reach the caller after
				// being logged.
				throw e2;
				
			}
		}
		
		// Null only when no envelope was built or when a successful reply had no body element.
		return order;
	}

	/**
	 * 查询订单（取票记录）
	 */
	public static List<OrderItem> qryOrders(String mobile, Date startDate, Date endDate) {
		// Both dates are sent as yyyy-MM-dd, e.g. a start and end on the same day give equal
		// StartDate and EndDate strings.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		PostParameter[] postParameters = new PostParameter[3];
		postParameters[0] = new PostParameter("Mobile",mobile);
		postParameters[1] = new PostParameter("StartDate",df.format(startDate));
		postParameters[2] = new PostParameter("EndDate",df.format(endDate));

		String resp = doMoponPost("qryOrders", postParameters);

		List<OrderItem> orders = null;
		
		if (resp != null) {
			try {
				// 资源是否请求成功
				PostParameter[] innerParams={new PostParameter("param",resp)};
				resp = httpClient.doPost(innerParams, serverPath,NORMAL_TIMEOUT);

				if (resp != null) {

					String responseCode = null;
					String errMsg = "";
					Element root = parseXml(resp).getRootElement();
					Iterator<?> headIterator = root.elementIterator("head");
					while (headIterator.hasNext()) {
						Element headE = (Element) headIterator.next();
						headE.elementTextTrim("timeStamp");
						headE.elementTextTrim("tradaId");
						responseCode = headE.elementTextTrim("errCode");
						errMsg = headE.elementTextTrim("errMsg");
					}

					// 解析资源
					if ("0".equals(responseCode)) {
						Iterator<?> iters = root.elementIterator("body");
						while (iters.hasNext()) {

							Element itemE = (Element) iters.next();
							Iterator<?> iters_ = itemE.elementIterator("item");
							// A new list is made for each body element, so only the last body's
							// items survive; a success reply with no body returns null.
							orders = new ArrayList<OrderItem>();

							while (iters_.hasNext()) {

								Element item = (Element) iters_.next();
								OrderItem obj = new OrderItem();

								obj.setOrderNo(item.elementTextTrim("OrderNo"));// 订单号码
								obj.setOrderTime(item.elementTextTrim("OrderTime"));// 订单时间
								obj.setCount(Integer.valueOf(item.elementTextTrim("count")));// 票张数
								obj.setTotal(Float.valueOf(item.elementTextTrim("Total")));// 金额
								obj.setPayStatus(Integer.valueOf(item.elementTextTrim("PayStatus")));// 0-未付款,1-已付款
								obj.setStatus(Integer.valueOf(item.elementTextTrim("Status")));// 0-待影院确认,1-影院已确认,2-待生成二维码,3-已生成二维码待审核,4-已审核通过待出票,5-已出票,6-待用户二维码出票
								obj.setBusinessType(Integer.valueOf(item.elementTextTrim("BusinessType")));// 订单状态：0=IC刷票订单(为兼容以前版本，有些老版本没有订单状态的，默认为刷票订单) ,1=线上售票订单
								obj.setOrderType(Integer.valueOf(item.elementTextTrim("OrderType")));// 订单类型：对应tb_order_category.OrderType

								orders.add(obj);

							}
						}
					}else {
						Log.d("Mopon", "Error:" + errMsg);
					}

				}
			} catch (Exception e2) {
				Log.d("Mopon", "Error:" + e2.getMessage());
				e2.printStackTrace();

				// Any exception discards the partial list and returns null instead of propagating.
				return null;
			}
		}
		
		return orders;
	}

	/**
	 * 获取场次座位
	 */
	public static List<SeatInfo> getSeat(String SeqNo) throws Exception {
		PostParameter[] postParameters = new PostParameter[1];
		postParameters[0] = new PostParameter("SeqNo", SeqNo);

		String resp = doMoponPost("getSeat", postParameters);
		
		List<SeatInfo> seats = null;
			
		if (resp != null) {
			try {
				
				PostParameter[] innerParams={new PostParameter("param",resp)};
				resp = httpClient.doPost(innerParams, serverPath,NORMAL_TIMEOUT);

				if(resp!=null){
					// 资源是否请求成功
					String responseCode = null;
					String errMsg = "";
					Element root = parseXml(resp).getRootElement();
					Iterator<?> headIterator = root.elementIterator("head");
					while (headIterator.hasNext()) {
						Element headE = (Element) headIterator.next();
						headE.elementTextTrim("timeStamp");
						headE.elementTextTrim("tradaId");
						responseCode = headE.elementTextTrim("errCode");
						errMsg = headE.elementTextTrim("errMsg");
					}

					// 解析资源
					if ("0".equals(responseCode)) {
						Iterator<?> iters = root.elementIterator("body");
						while (iters.hasNext()) {
							Element itemE = (Element) iters.next();
							Iterator<?> iters_ = itemE.elementIterator("item");
							// As in qryOrders, the list is replaced for each body element and
							// stays null if there is none.
							seats = new ArrayList<SeatInfo>();
							
							while (iters_.hasNext()) {

								Element item = (Element) iters_.next();
								SeatInfo obj = new SeatInfo();

								// <HallName>影厅名称</HallName>
								// <HallNo>影厅标识</HallNo>
								// <LocNo>座位号码</LocNo>
								// <RowNo>座位排号</RowNo>
								// <ColumnNo>座位列号</ColumnNo>
								// <SeatType>座位类型</SeatType>
								// <SeatImgRow>座位图标的横区号</SeatImgRow>
								// <SeatNo>座位号码</SeatNo>
								// <SeatStatus>座位状态：可售：Sale，不可售Unable，
								// 已售Sold，占座Occupied</SeatStatus>
								
								obj.setHallName(item.elementTextTrim("HallName"));
								obj.setHallNo(item.elementTextTrim("HallNo"));
								obj.setLocNo(item.elementTextTrim("LocNo"));
								obj.setRowNo(item.elementTextTrim("RowNo"));
								obj.setColumnNo(item.elementTextTrim("ColumnNo"));
								obj.setSeatType(item.elementTextTrim("SeatType"));
								obj.setSeatImgRow(item.elementTextTrim("SeatImgRow"));
								obj.setSeatNo(item.elementTextTrim("SeatNo"));
								obj.setSeatStatus(item.elementTextTrim("SeatStatus"));

								seats.add(obj);

							}
							
							
						}
					} else {
						Log.d("Mopon", "Error:" + errMsg);
					}

				}
			} catch (Exception e2) {
				
				Log.d("Mopon", "Error:" + e2.getMessage());
				e2.printStackTrace();

				// Exceptions are rethrown after logging, so seat-map errors reach the caller.
				throw e2;
			}
		}

		return seats;
	}

	/**
	 * Returns only the envelope text; each caller posts it. A fresh timestamp is taken on every
	 * call, and tradaId is the method name the server dispatches on.
	 */
	private static String doMoponPost(String methodName,
			PostParameter[] postParameters) {
		String appKey = MoponAppKey;
		Calendar rightNow = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		String TimeStamp = fmt.format(rightNow.getTime());

		Log.d("Mopon", "TimeStamp:" + TimeStamp);
		// valiCode is the hash of the timestamp followed by the password, so it changes every
		// second.
		String valiCode = Encrypt.toMD5(TimeStamp + MoponAppPassword);

		String tradaId = methodName;

		String resp = toXml(appKey, TimeStamp, valiCode, tradaId,
				postParameters);
		return resp;
	}

	// 解析服务端返回的XML，不加载外部实体
	private static Document parseXml(String text) throws DocumentException {
		// A new reader is made for each call, so no parser state is shared between requests.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// 解析器不支持这些特性时由EntityResolver兜底
		}
		// Any external entity the parser still requests resolves to empty content rather than
		// being fetched from outside the string.
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// Throws DocumentException on malformed text; callers' catch blocks decide whether that
		// becomes null, a partial result or a rethrow.
		return reader.read(new StringReader(text));
	}

	private static String toXml(String appKey, String timeStamp,
			String valiCode, String tradaId,
			PostParameter[] postParameters) {

		String retXml = null;

		// Returns null if any head value is null; callers check for a null envelope before
		// posting.
		if (appKey != null && timeStamp != null && valiCode != null
				&& tradaId != null) {

			Document doc = DocumentHelper.createDocument();// 创建文档
			Element tE = doc.addElement("mopon");// 根节点

			// Head children are always written in the order appKey, valiCode, timeStamp, tradaId.
			Element hE = tE.addElement("head");

			Element appKeyE = hE.addElement("appKey");
			appKeyE.addText(appKey);

			Element valiCodeE = hE.addElement("valiCode");
			valiCodeE.addText(valiCode);

			Element timeStampE = hE.addElement("timeStamp");
			timeStampE.addText(timeStamp);

			Element tradaIdE = hE.addElement("tradaId");
			tradaIdE.addText(tradaId);

			// The body element is added only when a parameter array is given; an empty array
			// yields an empty body.
			if (postParameters != null) {
				Element bE = tE.addElement("body");
				for (int i = 0; i < postParameters.length; i++) {
					// Each parameter becomes a child element named after it; a null value produces
					// an empty element instead of being omitted.
					Element item = bE.addElement(postParameters[i].getName());

					if (postParameters[i].getObject() != null) {
						item.addText(postParameters[i].getObject().toString());
					}
				}
			}

			// Serialises only the root element, so the returned text carries no XML declaration.
			retXml = doc.getRootElement().asXML();
		}

		return retXml;
	}
}
