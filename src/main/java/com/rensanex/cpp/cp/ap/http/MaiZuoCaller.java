/*
 * Wraps a remote ticketing REST API. Each public method builds an ordered parameter map, posts it
 * through MaiZuoHttpsUtils and turns the JSON reply into app objects. Replies share an envelope
 * with a numeric result code and either a data payload or an error message, which getData unpacks.
 * Apart from getToken, a non-zero code or any exception makes a method log and return null rather
 * than throw. getToken saves its token in the shared CrazyPosterApplication.maizuoToken, which
 * getAreas and getCinemas reuse; the other calls send a fixed token. The identifiers returned by
 * lock are the ones confirmOrder sends.
 */
package com.rensanex.cpp.cp.ap.http;

import android.util.Log;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.DataMessage;
import com.rensanex.cpp.cp.ap.seatonline.Area;
import com.rensanex.cpp.cp.ap.seatonline.Cinema;
import com.rensanex.cpp.cp.ap.seatonline.Film;
import com.rensanex.cpp.cp.ap.seatonline.SeatInfo;
import com.rensanex.cpp.cp.ap.seatonline.ShowInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaiZuoCaller {

	private static final String TAG = "MaiZuoCaller";

	private static String client_id = "YOUR_CLIENT_ID";
	private static String client_secret = "YOUR_CLIENT_SECRET";

	/**
	 * Every endpoint below is this base with a path ending in "?" appended.
	 */
	static String serverPath = "https://open.maizuo.com/rest/";

	/**
	 * 获取Token
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getToken() throws Exception {
		String httpsUrl = serverPath + "token?";
		LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
		paramMap.put("client_id", client_id);
		paramMap.put("client_secret", client_secret);
		paramMap.put("response_type", "token");
		paramMap.put("grant_type", "client_credentials");
		paramMap.put("format", "json");
		// Unlike the list methods, getToken rethrows every failure after printing it, including a
		// non-zero result, which becomes an Exception carrying the server's msg text.
		try {
			String retString = MaiZuoHttpsUtils.post(httpsUrl, paramMap);
			JSONObject object = new JSONObject(retString);
			// The result code arrives as a string and is parsed, so a non-numeric value throws
			// NumberFormatException.
			int result = Integer.parseInt(object.getString("result"));
			if (result != 0) {
				throw new Exception(object.getString("msg"));
			}
			// The token sits inside the data string, which is parsed as a second JSON object;
			// saving it in the shared field lets later getAreas and getCinemas calls skip this
			// request.
			CrazyPosterApplication.maizuoToken = new JSONObject(object
					.getString("data")).getString("token");
			return CrazyPosterApplication.maizuoToken;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 获取城市List
	 * 
	 * @return
	 */
	public static List<Area> getAreas() {
		List<Area> areas = null;
		String httpsUrl = serverPath + "ticket/cinemas?";
		String token = null;
		try {
			// An empty or null cached token triggers getToken; if that throws, the catch below
			// logs it and null is returned.
			if (CrazyPosterApplication.maizuoToken != null
					&& CrazyPosterApplication.maizuoToken.length() > 0) {
				token = CrazyPosterApplication.maizuoToken;
			} else {
				token = getToken();
			}
			LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
			paramMap.put("client_id", client_id);
			paramMap.put("oauth_token", token);
			// This uses the same endpoint as getCinemas and differs only in sending cityId 0 and
			// reading cityList from the reply.
			paramMap.put("cityId", 0);
			paramMap.put("format", "json");
			String retString = MaiZuoHttpsUtils.post(httpsUrl, paramMap);
			DataMessage data = getData(retString);
			// A non-zero code leaves the result null. If parsing fails part-way, the catch falls
			// through and the partly filled list is returned, so a non-null list does not prove
			// every entry was read.
			if (data != null && data.getDataCode() == 0) {
				areas = new ArrayList<Area>();
				JSONObject object = new JSONObject(data.getDataMsg());
				JSONArray areaArray = object.getJSONArray("cityList");
				for (int i = 0; i < areaArray.length(); i++) {
					JSONObject areaObject = areaArray.getJSONObject(i);
					Area area = new Area();
					// Numeric ids are kept as strings, for example cityId 10 becomes "10".
					area.setAreaNo(String.valueOf(areaObject.getInt("cityId")));
					area.setAreaName(areaObject.getString("cityName"));
					areas.add(area);
				}
				return areas;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return areas;
	}

	/**
	 * 获取影院List
	 * 
	 * @param cityId
	 * @return
	 */
	public static List<Cinema> getCinemas(int cityId) {
		List<Cinema> cinemas = null;
		String httpsUrl = serverPath + "ticket/cinemas?";
		String token = null;
		try {
			if (CrazyPosterApplication.maizuoToken != null
					&& CrazyPosterApplication.maizuoToken.length() > 0) {
				token = CrazyPosterApplication.maizuoToken;
			} else {
				token = getToken();
			}
			LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
			paramMap.put("client_id", client_id);
			paramMap.put("oauth_token", token);
			paramMap.put("cityId", cityId);
			paramMap.put("format", "json");
			String retString = MaiZuoHttpsUtils.post(httpsUrl, paramMap);
			DataMessage data = getData(retString);
			if (data != null && data.getDataCode() == 0) {
				cinemas = new ArrayList<Cinema>();
				JSONObject object = new JSONObject(data.getDataMsg());
				JSONArray cArray = object.getJSONArray("cinemas");
				for (int i = 0; i < cArray.length(); i++) {
					JSONObject cObject = cArray.getJSONObject(i);
					Cinema cinema = new Cinema();
					cinema.setCinemaNo(String.valueOf(cObject.getInt("cinemaId")));
					cinema.setCinemaName(cObject.getString("cinemaName"));
					cinema.setAreaNo(String.valueOf(cObject.getInt("cityId")));
					cinema.setAreaName(cObject.getString("cityName"));
					cinema.setAddress(cObject.getString("address"));
					cinema.setCinemaLogo(cObject.getString("logo"));
					cinema.setPhoneNo(cObject.getString("phone"));
					// The numeric seatFlag is stored as the cinema's sell flag without
					// translation.
					cinema.setSellFlag(cObject.getInt("seatFlag"));
					cinemas.add(cinema);
				}
				return cinemas;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return cinemas;
	}
	
	/**
	 * 获取电影List
	 * @param cityId
	 * @return
	 */
	public static List<Film> getFilms(int cityId)
	{
		List<Film> films = null;
		String httpsUrl = serverPath + "ticket/films?";
		// From here on the methods send this fixed token instead of the cached one.
		String token = "YOUR_OAUTH_TOKEN";
		try {
			LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
			paramMap.put("client_id", client_id);
			paramMap.put("oauth_token", token);
			paramMap.put("cityId", cityId);
			paramMap.put("format", "json");
			// Films are requested in pages: start is the offset, count is the page size of 10, and
			// isShow is 1.
			paramMap.put("start", 0);
			paramMap.put("count", 10);
			paramMap.put("isShow", 1);
			String retString = MaiZuoHttpsUtils.post(httpsUrl, paramMap);
			DataMessage data = getData(retString);
			if (data != null && data.getDataCode() == 0) {
				films = new ArrayList<Film>();
				JSONObject csObject = new JSONObject(data.getDataMsg());
				// total is the full number of films; count holds how many have been requested so
				// far, starting with the first page's movieCount.
				int total = csObject.getInt("totalMovieCount");		//电影总数
				int count = csObject.getInt("movieCount");			//返回电影数量
				JSONArray cArray = csObject.getJSONArray("films");
				for (int i = 0; i < cArray.length(); i++) {
					JSONObject cObject = cArray.getJSONObject(i);
					Film film = new Film();
					film.setFilmNo(String.valueOf(cObject.getInt("id")));
					film.setFilmName(cObject.getString("name"));
					film.setFilmDesc(cObject.getString("shortInfo"));
					film.setCompany(cObject.getString("company"));
					film.setDirector(cObject.getString("director"));
					film.setDuration(cObject.getInt("length"));
					film.setFilmType(cObject.getString("type"));
					film.setFrontImg(cObject.getString("picAddr"));
					film.setAverageDegree(Float.valueOf(cObject.getString("grade")));
					film.setLanguage(cObject.getString("language"));
					film.setMainActors(cObject.getString("actors"));
					film.setOriginArea(cObject.getString("area"));
					films.add(film);
				}
				// 分页获取剩余电影
				while(total > count)
				{
					// Each further page starts at the running count. With total 25 and pages of
					// 10, requests start at 10 and then 20, count goes from 10 to 20 to 25, and
					// the loop ends. A failed page stops paging and returns the films gathered so
					// far.
					paramMap.put("start", count);
					String retString2 = MaiZuoHttpsUtils.post(httpsUrl, paramMap);
					DataMessage data2 = getData(retString2);
					if (data2 != null && data2.getDataCode() == 0) {
						csObject = new JSONObject(data2.getDataMsg());
						count += csObject.getInt("movieCount");
						cArray = csObject.getJSONArray("films");
						for (int i = 0; i < cArray.length(); i++) {
							JSONObject cObject = cArray.getJSONObject(i);
							Film film = new Film();
							film.setFilmNo(String.valueOf(cObject.getInt("id")));
							film.setFilmName(cObject.getString("name"));
							film.setFilmDesc(cObject.getString("shortInfo"));
							film.setCompany(cObject.getString("company"));
							film.setDirector(cObject.getString("director"));
							film.setDuration(cObject.getInt("length"));
							film.setFilmType(cObject.getString("type"));
							film.setFrontImg(cObject.getString("picAddr"));
							film.setAverageDegree(Float.valueOf(cObject.getString("grade")));
							film.setLanguage(cObject.getString("language"));
							film.setMainActors(cObject.getString("actors"));
							film.setOriginArea(cObject.getString("area"));
							films.add(film);
						}
					} else {
						break;
					}
				}
				return films;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return films;
	}
	
	/**
	 * 获取时间列表
	 * @param cinemaId
	 * @param date
	 * @return
	 */
	public static List<ShowInfo> getForetells(int cinemaId, Date date)
	{
		List<ShowInfo> shows = null;
		String httpsUrl = serverPath + "ticket/foretells?";
		String token = "YOUR_OAUTH_TOKEN";
		try {
			// Only the day part of date is sent, formatted yyyy-MM-dd, and the same string is set
			// as the show date on every result.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String showDate = sdf.format(date);
			LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
			paramMap.put("client_id", client_id);
			paramMap.put("oauth_token", token);
			paramMap.put("cinemaId", cinemaId);
			paramMap.put("format", "json");
			paramMap.put("date", showDate);
			String retString = MaiZuoHttpsUtils.post(httpsUrl, paramMap);
			DataMessage data = getData(retString);
			if (data != null && data.getDataCode() == 0) {
				shows = new ArrayList<ShowInfo>();
				JSONObject object = new JSONObject(data.getDataMsg());
				JSONArray cArray = object.getJSONArray("foretells");
				for (int i = 0; i < cArray.length(); i++) {
					JSONObject cObject = cArray.getJSONObject(i);
					ShowInfo show = new ShowInfo();
					// Prices arrive as integers in hundredths and are divided by 100f, for example
					// 3550 becomes 35.5.
					show.setCinemaPrice(Float.valueOf(cObject.getInt("marketPrice") / 100f));
					show.setHallName(cObject.getString("hallName"));
					show.setHallNo(String.valueOf(cObject.getInt("hallId")));
					show.setLanguage(cObject.getString("language"));
					show.setSalePrice(Float.valueOf(cObject.getInt("price") / 100f));
					show.setSeqNo(cObject.getString("foretellId"));
					show.setShowDate(showDate);
					// showTime is split after its first two characters, so "1930" becomes "19:30";
					// a value shorter than two characters throws, and the catch returns whatever
					// was gathered.
					show.setShowTime(cObject.getString("showTime").substring(0, 2) + ":" + cObject.getString("showTime").substring(2));
					show.setFilmNo(String.valueOf(cObject.getInt("filmId")));
					show.setShowType(cObject.getString("dimensional"));
					shows.add(show);
				}
				return shows;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return shows;
	}

	/**
	 * 实时座位图
	 * @param foretellId
	 * @return
	 */
	public static List<SeatInfo> getRealTimeSeats(int foretellId)
	{
		List<SeatInfo> seats = null;
		String httpsUrl = serverPath + "ticket/realTimeSeats?";
		String token = "YOUR_OAUTH_TOKEN";
		try {
			LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
			paramMap.put("client_id", client_id);
			paramMap.put("oauth_token", token);
			paramMap.put("foretellId", foretellId);
			paramMap.put("format", "json");
			String retString = MaiZuoHttpsUtils.post(httpsUrl, paramMap);
			DataMessage data = getData(retString);
			if (data != null && data.getDataCode() == 0) {
				seats = new ArrayList<SeatInfo>();
				JSONObject csObject = new JSONObject(data.getDataMsg());
				JSONArray cArray = csObject.getJSONArray("seatList");
				for (int i = 0; i < cArray.length(); i++) {
					JSONObject cObject = cArray.getJSONObject(i);
					SeatInfo seat = new SeatInfo();
					// Row and column numbers become strings, and the rowId value is stored through
					// setHallName.
					seat.setColumnNo(String.valueOf(cObject.getInt("columnNum")));
					seat.setHallName(cObject.getString("rowId"));
					seat.setLocNo(cObject.getString("sectionId"));
					seat.setRowNo(String.valueOf(cObject.getString("rowNum")));
					seat.setSeatNo(String.valueOf(cObject.getInt("seatId")));
					// The seat type is "1" when loveIndex is 0 and "2" for any other value.
					int loveIndex = cObject.getInt("loveIndex");
					if(loveIndex == 0){
						seat.setSeatType("1");
					}else{
						seat.setSeatType("2");
					}
					// A damagedFlag of "Y" gives status "2" whatever the lock state. Otherwise
					// isLock 1 gives "1" and any other value gives "0", and isLock is read only
					// for seats that are not damaged.
					String damagedFlag = cObject.getString("damagedFlag");
					if("Y".equals(damagedFlag)){
						seat.setSeatStatus("2");
					}else{
						int isLock = cObject.getInt("isLock");
						if(isLock == 1){
							seat.setSeatStatus("1");
						}else{
							seat.setSeatStatus("0");
						}
					}
					seats.add(seat);
				}
				return seats;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return seats;
	}
	
	/**
	 * 锁座
	 * @param foretellId
	 * @param orderId
	 * @param seats
	 * @param count
	 * @param price
	 * @return
	 */
	public static String[] lock(int foretellId, String orderId, String seats, int count, int price)
	{
		String httpsUrl = serverPath + "ticket/lock?";
		String token = "YOUR_OAUTH_TOKEN";
		String[] ret = null;
		try {
			LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
			paramMap.put("client_id", client_id);
			paramMap.put("oauth_token", token);
			paramMap.put("orderId", orderId);
			paramMap.put("foretellId", foretellId);
			// The seat id string is passed through unchanged as seatIds, and count and price are
			// sent exactly as given.
			paramMap.put("seatIds", seats);
			paramMap.put("count", count);
			paramMap.put("price", price);
			String retString = MaiZuoHttpsUtils.post(httpsUrl, paramMap);
			DataMessage data = getData(retString);
			if (data != null && data.getDataCode() == 0) {
				// On success the method returns two strings: index 0 is the orderId echoed by the
				// reply, and index 1 is the maizuoOrderId that confirmOrder sends.
				ret = new String[2];
				JSONObject csObject = new JSONObject(data.getDataMsg());
				ret[0] = csObject.getString("orderId");
				ret[1] = csObject.getString("maizuoOrderId");
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return ret;
	}
	
	/**
	 * 确认订单
	 * @param orderId
	 * @param maizuoOrderId
	 * @param totalPrice
	 * @param mobile
	 * @return
	 */
	public static Map<String, String> confirmOrder(int orderId, String maizuoOrderId, int totalPrice, String mobile)
	{
		String httpsUrl = serverPath + "ticket/v2.0/confirmOrder?";
		String token = "YOUR_OAUTH_TOKEN";
		Map<String, String> retMap = null;
		try {
			LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
			paramMap.put("client_id", client_id);
			paramMap.put("oauth_token", token);
			// Every confirmation sends orderType 2 and ticketId 0.
			paramMap.put("orderType", 2);
			paramMap.put("orderId", orderId);
			paramMap.put("maizuoOrderId", maizuoOrderId);
			paramMap.put("totalPrice", totalPrice);
			paramMap.put("mobile", mobile);
			paramMap.put("ticketId", 0);
			String retString = MaiZuoHttpsUtils.post(httpsUrl, paramMap);
			DataMessage data = getData(retString);
			if (data != null && data.getDataCode() == 0) {
				retMap = new HashMap<String, String>();
				JSONObject csObject = new JSONObject(data.getDataMsg());
				// Every top-level key of the payload is copied with its value read through
				// getString, so numbers and nested objects come back as their string form.
				Iterator<?> it = csObject.keys();
				while(it.hasNext())
				{
					String key = (String)it.next();
					String value = csObject.getString(key);
					retMap.put(key, value);
				}
				return retMap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return retMap;
	}
	
	/**
	 * 通用方法，获取数据
	 * 
	 * @param jsonStr
	 * @return
	 * @throws NumberFormatException
	 * @throws JSONException
	 */
	private static DataMessage getData(String jsonStr) throws NumberFormatException, JSONException {
		// A null input returns null. Otherwise result 0 pairs the code with the data text and any
		// other code pairs it with the msg text, so callers must check getDataCode before treating
		// getDataMsg as data. A missing key or a non-numeric result is rethrown after its stack
		// trace is printed.
		DataMessage msg = null;
		try {
			if (jsonStr != null) {
				JSONObject object = new JSONObject(jsonStr); // 转换字符串为对象
				int result = Integer.parseInt(object.getString("result")); // 获取数据状态码
				if (result == 0) {
					msg = new DataMessage(result, object.getString("data"));
				} else {
					msg = new DataMessage(result, object.getString("msg"));
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw e;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return msg;
	}
}
