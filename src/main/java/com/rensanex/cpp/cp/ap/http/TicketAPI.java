/*
 * Wraps a movie-ticket HTTP service: each call builds a KouHttpRequest from the server URL, MD5
 * key and channel id, plus the user number for order calls. It adds an "action" parameter and its
 * arguments, sends the request, parses the JSON reply through jObjectFromString, and maps the
 * reply's arrays into Area, Cinema, Film, ShowInfo, SeatInfo or OrderInfo objects. The city,
 * cinema, movie and plan lookups first read ConfigCache under a key made from the server URL, the
 * action and the arguments, and store the raw reply after a network fetch. Login, single-plan,
 * seat and order calls skip the cache and go to the network on each call. Every method depends on
 * the constructor's guard having passed, since the fields stay unset otherwise.
 */
package com.rensanex.cpp.cp.ap.http;

import android.util.Log;

import com.rensanex.cpp.cp.ap.seatonline.Area;
import com.rensanex.cpp.cp.ap.seatonline.Cinema;
import com.rensanex.cpp.cp.ap.seatonline.ConfigCache;
import com.rensanex.cpp.cp.ap.seatonline.Film;
import com.rensanex.cpp.cp.ap.seatonline.OrderInfo;
import com.rensanex.cpp.cp.ap.seatonline.SeatInfo;
import com.rensanex.cpp.cp.ap.seatonline.ShowInfo;
import com.rensanex.cpp.cp.ap.utils.DES;
import com.rensanex.cpp.cp.ap.utils.MD5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TicketAPI
{
	/**
	 * Set only by the constructor, and only when all its guard checks pass; otherwise it stays
	 * null, or 0 for the channel id.
	 */
	private String _server;
	private int _channelId;
	private String _md5Key;
	private String _desKey;
	public static final int PLATFORM = 10001;
	
	/**
	 * Gates only log(); the Log.i calls in getCinemas and getPlans print regardless of this flag.
	 */
	private boolean _enableLog;
	
	public String server() {
		return _server;
	}
	public int channelId() {
		return _channelId;
	}
	public String md5Key() {
		return _md5Key;
	}
	public String desKey() {
		return _desKey;
	}
	/**
	 * Returns early if the server is null, the channel id is 0, or either key is null, leaving
	 * every field at its default (logging off). No exception signals this, so a rejected instance
	 * fails only later, when requests are built from the null fields.
	 */
	public TicketAPI(String server, int channelId, String md5Key, String desKey, boolean enableLog)
	{
		if (server == null || channelId == 0 || 
				md5Key == null || desKey == null)
			return;
		
		_server = server;
		_channelId = channelId;
		_md5Key = md5Key;
		_desKey = desKey;
		_enableLog = enableLog;
	}

	/**
	 * Passed to getRequest by most calls; getSeats passes 100 and confirmOrder passes 30 instead.
	 */
	private final static int _timeout = 20;

	/**
	 * Builds an instance from the resolved service URL, channel id 1, the literal keys shown and
	 * logging off. A new object is created on each call, so nothing is shared between callers.
	 */
	public static TicketAPI getAPI()
	{
        return new TicketAPI(
        		Configuration.resolve("http://api.komovie.cn/movie/service"), 
        		1, // channel id placeholder
        		"YOUR_MD5_KEY",
                "YOUR_DES_KEY",
        		false);
	}
	
	private void log(String msg)
	{
		if (_enableLog)
			System.out.println(msg);
	}
	
	 /**
	  * Reads only the first JSON value of the text and casts it to JSONObject, so a reply whose
	  * top level is an array gives a ClassCastException rather than a JSONException. Parse errors
	  * are printed and rethrown to the caller.
	  */
	 private JSONObject jObjectFromString(String myJsonString) throws Exception
	    {
			JSONTokener jsonParser = null;
			try {
				jsonParser = new JSONTokener(myJsonString);
				return (JSONObject)jsonParser.nextValue();
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}

	    }
	 /**获取所有的城市区域*/
	 
	 public List<Area> getCities() throws Exception{
		 // The cache key has no parameters, so one city list is kept per server and reused until
		 // ConfigCache drops it.
		 String cityres;
		 String cityCache = ConfigCache.getUrlCache(_server +"/"
	        		+ "city_query");
	        if(cityCache != null){
	        	cityres = cityCache;
	        }else{
	        	 KouHttpRequest req = new KouHttpRequest(server(), md5Key(), channelId());
			        req.addParam(new KouParam("action", "city_query"));
			        cityres = req.getRequest(_timeout);

			        // The raw reply is cached before it is parsed, so later calls read back
			        // exactly what this request returned, whatever its content.
			        ConfigCache.setUrlCache(cityres, _server +"/"
		        		+ "city_query");
	        }
        try {
			JSONObject jObject = jObjectFromString(cityres);

			List<Area> list = null;
			// Without a "cities" key the method returns null rather than an empty list. Each
			// numeric cityId is stored as a string.
			if(jObject.has("cities")){

				list = new ArrayList<Area>();
				JSONArray arrCities = jObject.getJSONArray("cities");
			
				for(int i = 0 ; i < arrCities.length(); i ++){
					JSONObject obj = arrCities.getJSONObject(i);
					Area a = new Area();
					a.setAreaNo(String.valueOf(obj.getInt("cityId")));
					a.setAreaName(obj.getString("cityName"));
					a.setPinYin(obj.getString("cityPinYin"));
					list.add(a);
				}
				
			}
			
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	 }
	
    public JSONObject userLogin(String userName, String password, int site) throws Exception
    {
    	KouHttpRequest r = new KouHttpRequest(server(), md5Key(), channelId());
        r.addParam(new KouParam("action", "user_Login"));
        r.addParam(new KouParam("user_name", userName));
        // Only the MD5 digest of the password bytes is sent; the reply is logged and returned
        // unparsed into model objects.
        r.addParam(new KouParam("password", MD5.getMD5(password.getBytes())));
        r.addParam(new KouParam("site", site));

        String res_str = r.getRequest(_timeout);

        log(res_str);

        return jObjectFromString(res_str);
    }

    public List<Cinema> getCinemas(int platform, int areaId, String filmId) throws Exception
    {
    	String res = null;
    	
    	// For areaId 10 and filmId "55" this gives server/cinema_Query?10&55; with no film it
    	// gives server/cinema_Query?10.
    	String cacheKey = _server +"/"
        		+ "cinema_Query" + "?" + areaId + (filmId == null ? "" : "&" + filmId);
    	String cinemaCache = ConfigCache.getUrlCache(cacheKey);
    	if(cinemaCache != null){
    		res = cinemaCache;
    	}else{
    		KouHttpRequest r = new KouHttpRequest(server(), md5Key(), channelId());
    		r.addParam(new KouParam("action", "cinema_Query"));
    		r.addParam(new KouParam("city_id", areaId));
    		if (filmId != null)
    		r.addParam(new KouParam("movie_id", Integer.valueOf(filmId)));
    		res = r.getRequest(_timeout);
    		Log.i("crazyMovies", res);
    		// Repeats the cacheKey expression; the two must stay identical, or stored replies are
    		// never found again.
    		ConfigCache.setUrlCache(res, _server +"/"
            		+ "cinema_Query" + "?" + areaId + (filmId == null ? "" : "&" + filmId));
    		
    		
    	}

        JSONObject jObject = null;
        
        List<Cinema> clist = null;
        
        // Returns null when the reply is null or has no "cinemas" key.
        if(res != null){
        	 try {
     			
     			jObject = jObjectFromString(res);

     			
     			if(jObject.has("cinemas")){
     				clist = new ArrayList<Cinema>();
     				JSONArray arrCinemas = jObject.getJSONArray("cinemas");
     				for(int i = 0 ; i < arrCinemas.length(); i ++){
     					JSONObject obj = arrCinemas.getJSONObject(i);
     					if(obj.has("platform")){
     						// Keeps only cinemas whose platform value lies strictly between 1000
     						// and 20000. For example 10001 is kept, 1000 and 20000 are dropped,
     						// and entries without a platform are skipped.
     						if(1000 < obj.getInt("platform")&& obj.getInt("platform") < 20000){
     	     					Cinema cn = new Cinema();
     	     					cn.setAddress(obj.has("cinemaAddress") ? obj.getString("cinemaAddress") : null);
     	     					cn.setAreaName(obj.has("districtName") ? obj.getString("districtName") : null);
     	     					cn.setAreaNo(obj.has("districtId") ? String.valueOf(obj.getInt("districtId")) : null);
     	     					cn.setCinemaName(obj.has("cinemaName") ? obj.getString("cinemaName") : null);
     	     					cn.setCinemaNo(obj.has("cinemaId") ? String.valueOf(obj.getInt("cinemaId")) : null);
     	     					// Missing "hot" gives 0; the other missing text fields become
     	     					// null.
     	     					cn.setFouseAmount(obj.has("hot") ? obj.getInt("hot") : 0);
     	     					// Joined as "latitude,longitude"; a missing part becomes empty, so
     	     					// an entry with neither coordinate yields ",".
     	     					cn.setLatLng((obj.has("latitude") ? obj.getString("latitude") : "") + "," + 
     	     							(obj.has("longitude") ? obj.getString("longitude") : ""));
     	     					cn.setPhoneNo(obj.has("cinemaTel") ? obj.getString("cinemaTel") : null);
     	     					cn.setTraffic(obj.has("drivePath") ? obj.getString("drivePath") : null);
     	     					clist.add(cn);
     	     				}
     					}
     				}
     			}
     		} catch (Exception e) {
     			e.printStackTrace();
     			throw e;
     		}
        }
  

        return clist;
    }
    
    public List<Film> getMovies(int cinemaId) throws Exception
    {

    	String res = null;
    	// Cached per cinema under server/movie_Query?cinemaId=N, with the same string built again
    	// when storing.
    	String movieCache = ConfigCache.getUrlCache(_server + "/"  + "movie_Query?cinemaId=" + cinemaId);
    	if(movieCache != null){
    		res = movieCache;
    	}else{

    		KouHttpRequest r = new KouHttpRequest(server(), md5Key(), channelId());
    		r.addParam(new KouParam("action", "movie_Query"));
    		r.addParam(new KouParam("cinema_id", cinemaId));
    		
    		res = r.getRequest(_timeout);
    		ConfigCache.setUrlCache(res, _server + "/" 
    				+ "movie_Query?cinemaId=" + cinemaId);
    	}

        JSONObject jObject = null;
        
        List<Film> flist = null;
        if(res != null){
        	try {
            	
    			jObject = jObjectFromString(res);

    			if(jObject.has("movies")){
    				flist = new ArrayList<Film>();

    				JSONArray arrMovies = jObject.getJSONArray("movies");
    				for(int i = 0 ; i < arrMovies.length(); i ++){
    					JSONObject obj = arrMovies.getJSONObject(i);
    					Film f = new Film();
    					f.setFilmNo(obj.has("movieId") ? String.valueOf(obj.getInt("movieId")) : null);
    					f.setFilmName(obj.has("movieName") ? obj.getString("movieName") : null);
    					f.setFrontImg(obj.has("pathVerticalS") ? obj.getString("pathVerticalS") : null);
    					f.setDuration(obj.has("movieLength") ? obj.getInt("movieLength") : 0);
    					f.setFilmType(obj.has("movieType") ? obj.getString("movieType") : null);
    					f.setDirector(obj.has("director") ? obj.getString("director") : null);
    					f.setMainActors(obj.has("actor") ? obj.getString("actor") : null);
    					f.setFirstShowDate(obj.has("publishTime") ? obj.getString("publishTime") : null);
    					f.setOriginArea(obj.has("country") ? obj.getString("country") : null);
    					// Score and minPrice are read as strings and parsed with Float.valueOf, so
    					// non-numeric text throws and is rethrown by the catch below.
    					f.setAverageDegree(obj.has("score") ? Float.valueOf(obj.getString("score")) : 0);
    					f.setSalePrice(obj.has("minPrice") ? Float.valueOf(obj.getString("minPrice")) : 0);
    					f.setHengPic(obj.has("pathSquare") ? obj.getString("pathSquare") : null);
    					// The same pathVerticalS value fills both the front image and this field.
    					f.setGaoqingPic(obj.has("pathVerticalS") ? obj.getString("pathVerticalS") : null);
    					
    					flist.add(f);
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
        }
        
		return flist;
    }
    
    public List<ShowInfo> getPlans(int cinemaId, int movieId) throws Exception
    {
    	String res = null;
    	// The key includes both ids, spelled "moiveId" as it stands; the store below must build
    	// the identical string.
    	String planCache = ConfigCache.getUrlCache(_server + "/"  + "plan_Query?cinemaId=" + cinemaId + "&moiveId=" + movieId);
    	
    	// Unlike the other cached lookups, an empty cached string also counts as a miss here and
    	// triggers a fresh request.
    	if(!StringUtils.isEmpty(planCache)){
    		res = planCache;
    	}else {

    		
    		KouHttpRequest r = new KouHttpRequest(server(), md5Key(), channelId());
    		r.addParam(new KouParam("action", "plan_Query"));
    		r.addParam(new KouParam("cinema_id", cinemaId));
    		r.addParam(new KouParam("movie_id", movieId));

    		res = r.getRequest(_timeout);
    		Log.i("crazyMovices", res);
    		ConfigCache.setUrlCache(res, _server + "/" + "plan_Query?cinemaId=" + cinemaId + "&moiveId=" + movieId);
    	}

        JSONObject jObject = null;
        List<ShowInfo> plist = null;
        
        if(res != null){
        	  try {
              	
      			jObject = jObjectFromString(res);

    			if(jObject.has("plans")){
    				plist = new ArrayList<ShowInfo>();
    				JSONArray arrPlans = jObject.getJSONArray("plans");
    				for(int i = 0 ; i < arrPlans.length(); i ++){
    					JSONObject obj = arrPlans.getJSONObject(i);
    					if(obj.has("featureTime")){
    						// Parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time zone;
    						// text in any other shape throws ParseException, which is rethrown.
    						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    						long l = fmt.parse(obj.getString("featureTime")).getTime();
    						// only shows that have not started yet
    						if((l - new Date().getTime()) > 0){
    							ShowInfo si = new ShowInfo();
    							si.setSeqNo(obj.has("planId") ? String.valueOf(obj.getInt("planId")) : null);
    							if (obj.getString("featureTime") != null)
    							{
    								// The text before the space becomes the show date, and the
    								// first five characters after it (HH:mm) become the show time,
    								// so the seconds are discarded.
    								String[] dtmp = obj.getString("featureTime").split(" ");
    								si.setShowDate(dtmp[0]);
    								si.setShowTime(dtmp[1].substring(0, 5));
    							}
    							si.setShowType(obj.has("screenType") ? obj.getString("screenType") : null);
    							si.setLanguage(obj.has("language") ? obj.getString("language") : null);
    							si.setHallNo(obj.has("hallNo") ? obj.getString("hallNo") : null); 
    							si.setHallName(obj.has("hallName") ? obj.getString("hallName") : null);
    							// The seat number is filled from unavailableCount, with 0 when it
    							// is absent.
    							si.setSeatNum(obj.has("unavailableCount") ? obj.getInt("unavailableCount") : 0);
    							si.setCinemaPrice(obj.has("standardPrice") ? Float.valueOf(obj.getString("standardPrice")) : 0);
    							si.setSalePrice(obj.has("price") ? Float.valueOf(obj.getString("price")) : 0);
    							plist.add(si);
    						}
    					
    					}
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
        	
        	
        }

		return plist;
    }

    /**
     * Fetches one plan by plan_id without caching and returns the whole reply as JSON.
     */
    public JSONObject getPlan(int planId) throws Exception
    {

        KouHttpRequest r = new KouHttpRequest(server(), md5Key(), channelId());
        r.addParam(new KouParam("action", "plan_Query"));
        r.addParam(new KouParam("plan_id", planId));

        String res_str = r.getRequest(_timeout);

        log(res_str);

        return jObjectFromString(res_str);
    }

    public List<SeatInfo> getSeats(int planId) throws Exception
    {

        KouHttpRequest r = new KouHttpRequest(server(), md5Key(), channelId());
        r.addParam(new KouParam("action", "seat_Query"));
        r.addParam(new KouParam("plan_id", planId));

        // Seat state is never cached, so each call queries the network with its own timeout of
        // 100.
        String res = r.getRequest(100);
        JSONObject jObject = null;
        
        List<SeatInfo> slist = null;
        // A null or empty reply returns null, and so does a reply without "seats".
        if (!StringUtils.isEmpty(res))
        {
        	try {
            	
    			jObject = jObjectFromString(res);

    			if(jObject.has("seats")){
    				slist = new ArrayList<SeatInfo>();
    				
    				JSONArray arrSeats = jObject.getJSONArray("seats");
    				for(int i = 0 ; i < arrSeats.length(); i ++){
    					JSONObject obj = arrSeats.getJSONObject(i);
    					SeatInfo si = new SeatInfo();
    					si.setLocNo(obj.has("seatPieceNo") ? obj.getString("seatPieceNo") : null);
    					si.setGraphRowNo(obj.has("graphRow") ? obj.getString("graphRow") : null);
    					si.setGraphColumnNo(obj.has("graphCol") ? obj.getString("graphCol") : null);
    					si.setSeatType(obj.has("seatType") ? String.valueOf(obj.getInt("seatType")) : null);
    					si.setSeatNo(obj.has("seatNo") ? obj.getString("seatNo") : null);
    					si.setSeatStatus(obj.has("seatState") ? String.valueOf(obj.getInt("seatState")) : null);
    					si.setRowNo(obj.has("seatRow") ? obj.getString("seatRow") : null);
    					si.setColumnNo(obj.has("seatCol") ? obj.getString("seatCol") : null);
    					slist.add(si);
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw e;
    		}
        }

		return slist;
    }

    public OrderInfo addTicketOrder(String userNo, String seqNo, String seats, String phoneNo, int activityId) throws Exception
    {

        // Order calls use the constructor that also takes the user number. seqNo is sent as
        // plan_id, and seats as seat_no in whatever format the caller passes.
        KouHttpRequest r = new KouHttpRequest(server(), md5Key(), userNo, channelId());
        r.addParam(new KouParam("action", "order_Add"));

        new DES(_desKey);
        
        r.addParam(new KouParam("mobile", phoneNo));
        r.addParam(new KouParam("seat_no", seats));
        r.addParam(new KouParam("plan_id", seqNo));
        String res = r.getRequest(_timeout);

        JSONObject jObject = null;
        
        
        OrderInfo oi = null;
        // An empty reply gives null. Any non-empty reply yields an OrderInfo: the order data, the
        // server's error code and message, or code -1 with the "unknown error" text.
        if (!StringUtils.isEmpty(res))
        {
        	try {
				oi = new OrderInfo();
				jObject = jObjectFromString(res);
				if(jObject.has("order")){
					JSONObject obj = jObject.getJSONObject("order");
					oi.setOrderNo(obj.has("orderId") ? obj.getString("orderId") : null);
					oi.setOrderTime(obj.has("orderTime") ? obj.getString("orderTime") : null);
					oi.setOrderPrice(obj.has("money") ? Float.valueOf(obj.getString("money")) : 0);
					oi.setPrice(obj.has("unitPrice") ? Float.valueOf(obj.getString("unitPrice")) : 0);
					JSONObject plan_obj = null;
					if(obj.has("plan"))
						plan_obj = obj.getJSONObject("plan");
					if(plan_obj != null){
						oi.setFilmNo(plan_obj.has("movieId") ? plan_obj.getString("movieId") : null);
						// The plan id defaults to the string "0" when missing, while the other
						// missing fields become null.
						oi.setSeqNo(plan_obj.has("planId") ? String.valueOf(plan_obj.getInt("planId")) : "0");
						JSONObject cinema_obj = null;
						if(plan_obj.has("cinema"))
							cinema_obj = plan_obj.getJSONObject("cinema");
						if(cinema_obj != null)
							oi.setCinemaNo(cinema_obj.has("cinemaId") ? cinema_obj.getString("cinemaId") : null);
					}
					
					// "..._row_col" entries become "row排col座/..."
					String seats_str = obj.has("seatInfo") ? obj.getString("seatInfo") : "";
					// For "x_3_4,y_3_5" each entry keeps its last two "_" parts, giving
					// "3排4座/3排5座/" before the trim below.
					String[] arr = seats_str.split(",");
					String new_seats_str = "";
					if(arr != null){
						for(int i = 0; i < arr.length; i ++){
							String s = arr[i];
							String[] seat_arr = s.split("_");
							// an entry without "_row_col" (or no seatInfo at all) is kept as it came
							new_seats_str += seat_arr.length < 2 ? s + "/" : seat_arr[seat_arr.length - 2] + "排" + seat_arr[seat_arr.length - 1] + "座/";
						}
						// Removes the final "/". An absent seatInfo splits into one empty entry,
						// which gives "/" and then an empty string, so the substring never goes
						// out of range.
						new_seats_str = new_seats_str.substring(0, new_seats_str.length() - 1);
						oi.setSeats(new_seats_str);
					}
					oi.setCount(obj.has("count") ? obj.getInt("count") : 0);
				}else if(jObject.has("errorCode")){
					oi = new OrderInfo();
					oi.setErrorCode(jObject.has("errorCode") ? jObject.getInt("errorCode") : -1);
					oi.setError(jObject.has("error") ? jObject.getString("error") : null);
				}else{
					oi = new OrderInfo();
					oi.setErrorCode(-1);
					oi.setError("未知错误");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
    			throw e;
			}
			
        }

        return oi;
    }
    
    /**
     * @param balance 使用余额
     */
    public String[] confirmOrder(String userNo, String orderNo, double balance) throws Exception
    {

        KouHttpRequest r = new KouHttpRequest(server(), md5Key(), userNo, channelId());
        r.addParam(new KouParam("action", "order_Confirm"));
        r.addParam(new KouParam("order_id", orderNo));
        // Balance is sent only when positive; zero or a negative value means no balance is used.
        if(balance > 0.){
        	r.addParam(new KouParam("balance", balance));
        }

        String ret = r.getRequest(30);

        // Only the first two slots are filled, and slots 2 and 3 stay null. Slot 1 holds "0" on
        // success, with the order id in slot 0; otherwise it holds the error code, with the error
        // text in slot 0.
        String[] resultStr = new String[4];
        JSONObject jObject = jObjectFromString(ret);
        if(jObject.has("errorCode")){
        	// getString throws if the reply has an errorCode but no "error" key.
        	resultStr[0] = jObject.getString("error");
        	resultStr[1] = String.valueOf(jObject.getInt("errorCode"));
        }else{
        	resultStr[0] = jObject.has("orderId") ? jObject.getString("orderId") : null;
			resultStr[1] = "0";
        }

        return resultStr;

    }

    /**
     * Returns the orderMsg of the first order in the reply, the server's error text, or null when
     * neither is present.
     */
    public String queryOrder(String userNo, String orderNo) throws Exception
    {
        KouHttpRequest r = new KouHttpRequest(server(), md5Key(), userNo, channelId());
        r.addParam(new KouParam("action", "order_Query"));
        r.addParam(new KouParam("order_id", orderNo));

        String s = r.getRequest(_timeout);
        
        JSONObject jObject = null;
        String result = null;
        try {
        	if(s != null){
        		jObject = jObjectFromString(s);
                  if(jObject.has("orders")){
          			if(jObject.has("orders")){
          				JSONArray jArray = jObject.getJSONArray("orders");
          				if(jArray != null && jArray.length() > 0){
          					JSONObject obj = jArray.getJSONObject(0);
          					result = obj.has("orderMsg") ? obj.getString("orderMsg") : null;
          				}
          			}
          		}else if(jObject.has("errorCode")){
          			// Throws JSONException if "error" is absent, and that exception is rethrown by
          			// the catch below.
          			result = jObject.getString("error");
          		}
        	}
        
  		} catch (Exception e) {
  			e.printStackTrace();
  			throw e;
  		}

        return result;
    }

    /**
     * Sends the delete request and logs the reply when logging is on, but returns null whatever
     * the outcome, so callers cannot read the result from the return value.
     */
    public JSONObject cancelOrder(String userNo, String orderNo)throws Exception
    {
        KouHttpRequest r = new KouHttpRequest(server(), md5Key(), userNo, channelId());
        r.addParam(new KouParam("action", "order_Delete"));
        r.addParam(new KouParam("order_id", orderNo));

        String res_str = r.getRequest(_timeout);


        log(res_str);

        return null;
    }
    /**
     * Only builds an instance through getAPI and discards it; no request is sent.
     */
    public static void main(String[] args)
    {
        getAPI();
    }
}
