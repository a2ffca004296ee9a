/*
 * Turns server responses of the form status||payload into domain objects or strings. Each method
 * splits the response on the "||" separator and treats the first part as a status code, where "0"
 * means success. Most methods read the second part as JSON: some map it straight onto a type with
 * Gson, while the award, comment and subtitle lists are built field by field with org.json. The
 * data methods return null on a failed status, and getErrorInfo and getServerResult expose the
 * status and message instead. The methods are static, keep no fields, and need no call order; a
 * null response string throws NullPointerException in every one.
 */
package com.rensanex.cpp.cp.ap.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rensanex.cpp.cp.ap.domain.App;
import com.rensanex.cpp.cp.ap.domain.Attachment;
import com.rensanex.cpp.cp.ap.domain.Award;
import com.rensanex.cpp.cp.ap.domain.AwardResult;
import com.rensanex.cpp.cp.ap.domain.Column;
import com.rensanex.cpp.cp.ap.domain.Comment;
import com.rensanex.cpp.cp.ap.domain.Content;
import com.rensanex.cpp.cp.ap.domain.DataMessage;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.NewsListForPager;
import com.rensanex.cpp.cp.ap.domain.NewsScore;
import com.rensanex.cpp.cp.ap.domain.NewsScoreResult;
import com.rensanex.cpp.cp.ap.domain.Tops;
import com.rensanex.cpp.cp.ap.domain.TopsResult;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.presell.Answer;
import com.rensanex.cpp.cp.ap.presell.PreTicket;
import com.rensanex.cpp.cp.ap.presell.Question;
import com.rensanex.cpp.cp.ap.presell.QuestionResult;
import com.rensanex.cpp.cp.ap.presell.Subtitle;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class XMLDataHandle {

	/**
	 * Parses a successful response into an App. The guard needs "||" at an index above zero, so
	 * "||{...}" or a string without a separator returns null without parsing. Once the guard
	 * passes, split with limit -1 always yields at least two parts, so index 1 exists even for
	 * "0||". A payload that itself contains "||" is cut at that point, because only the text up to
	 * the next separator is read. For example, "0||{...}" is parsed as JSON and "1||msg" returns
	 * null.
	 */
	public static App getAppInfo(String xmlString) throws XmlPullParserException, IOException{
		App appInfo = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		// This placeholder is always replaced by the Gson result below, so the caller gets
    		// whatever Gson builds. Malformed JSON throws Gson's unchecked JsonSyntaxException to
    		// the caller rather than returning null.
    		appInfo = new App();
    		// Logs the raw payload before it is parsed.
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<App>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            appInfo =gsonC.fromJson(tempStrings[1], type); 
            }
    	return appInfo;
	}
	
	/**
	 * Same guard and status rules as getAppInfo, but the payload must be a JSON array of columns.
	 */
	public static List<Column> getColumns(String xmlString) throws XmlPullParserException, IOException{
		List<Column> columns = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		columns = new ArrayList<Column>();
    		Logger.d(tempStrings[1]);
    	    // The anonymous TypeToken subclass keeps the List<Column> element type, which erasure
    	    // would otherwise lose. Without it, Gson could not know to build Column objects.
    	    Type type = new TypeToken<List<Column>>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            columns =gsonC.fromJson(tempStrings[1], type); 
    	}
    	return columns;
	}
	
	/**
	 * Maps the payload onto a single paging wrapper object, with the same null-on-failure rules as
	 * getAppInfo.
	 */
	public static NewsListForPager getNews(String xmlString) throws XmlPullParserException, IOException{
		NewsListForPager news = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		news = new NewsListForPager();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<NewsListForPager>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            news =gsonC.fromJson(tempStrings[1], type); 
    	}
    	return news;
	}
	
	/**
	 * Same pattern for a single Content object.
	 */
	public static Content getContent(String xmlString) throws XmlPullParserException, IOException{
		Content content = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		content = new Content();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<Content>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            content =gsonC.fromJson(tempStrings[1], type); 
    	}
    	return content;
	}
	
	/**
	 * Same pattern for a JSON array of attachments. An array of zero elements gives an empty list,
	 * which is different from the null returned on failure.
	 */
	public static List<Attachment> getAttachment(String xmlString) throws XmlPullParserException, IOException{
		List<Attachment> attachment = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		attachment = new ArrayList<Attachment>();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<List<Attachment>>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            attachment =gsonC.fromJson(tempStrings[1], type); 
    	}
    	return attachment;
	}
	
    /**
     * Returns the success payload as text with all whitespace removed. For example, "0||a b\n c"
     * gives "abc". Any non-zero status or a missing separator gives null. The log line records the
     * unstripped payload.
     */
    public static String getResult(String xmlString) throws XmlPullParserException, IOException{
    	String ss=null;
    	String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null &&  tempStrings[0].equals("0")){
    	 ss=replaceBlank(tempStrings[1]);
    	 Logger.d(tempStrings[1]);
    	}
    	return ss;
    }
    
	/**
	 * Strips every whitespace character, and a null input gives "" instead of null. The \s*
	 * alternative also matches empty stretches, but replacing those with "" leaves the text
	 * unchanged.
	 */
	public static String replaceBlank(String str) { 
        String dest = ""; 
        if (str!=null) { 
            Pattern p = Pattern.compile("\\s*|\t|\r|\n"); 
            Matcher m = p.matcher(str); 
            dest = m.replaceAll(""); 
        } 
        return dest; 
    } 
	/**
	 * Works as the inverse of the data methods. It returns the message part when the status is not
	 * "0", "server error!" when no separator is found past index zero, and null on success.
	 * Callers can therefore treat a null result as "no error".
	 */
	public static String getErrorInfo(String xmlString) throws XmlPullParserException, IOException{
		String ss=null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings==null){
    	 ss="server error!";
    	}else{
    	if(!tempStrings[0].equals("0")){
    	 ss=tempStrings[1];
    	}
    	// Runs for both success and failure, so a success payload is logged here too.
    	Logger.d(tempStrings[1]);
    	}
    	return ss;
	}
	
	/**
	 * Uses a different guard from the methods above. It splits first and only needs two parts, so
	 * a separator at index zero counts. For example, "||x" gives ["", "x"], fails the "0" check,
	 * logs the message and returns null. "abc" gives one part, and only the fixed notice is
	 * logged.
	 */
	public static List<QuestionResult> getQuestionResult(String xmlString) throws XmlPullParserException, IOException{
		String[] tempStrings = null;
		List<QuestionResult> info = null;
		tempStrings = xmlString.split("\\|\\|", -1);
		if(tempStrings.length>1){
			if("0".equals(tempStrings[0])){
				info = new ArrayList<QuestionResult>();
				Type type = new TypeToken<List<QuestionResult>>() {
	            }.getType();
	    	    GsonBuilder gsonb=new GsonBuilder();          
	            Gson gsonC=gsonb.create();  
	            // Gson's result is returned as is, so malformed JSON throws JsonSyntaxException.
	            // Every non-success branch falls through to the final return null.
	            info = gsonC.fromJson(tempStrings[1], type); 
	            return info;
			}else{
				Logger.d(XMLDataHandle.class.getName()+":getQuestionResult Error:"+tempStrings[1]);
			}
		}else{
			Logger.d("服务器返回为null");
		}
		return null;
	}
	
	/**
	 * Same split-first guard and logging as getQuestionResult, for a JSON array of questions.
	 */
	public static List<Question> getQuestions(String xmlString) throws XmlPullParserException, IOException{
		String[] tempStrings = null;
		List<Question> questions = null;
		tempStrings = xmlString.split("\\|\\|", -1);
		if(tempStrings.length>1){
			if("0".equals(tempStrings[0])){
				questions = new ArrayList<Question>();
				Type type = new TypeToken<List<Question>>() {
	            }.getType();
	    	    GsonBuilder gsonb=new GsonBuilder();          
	            Gson gsonC=gsonb.create();  
	            questions = gsonC.fromJson(tempStrings[1], type); 
	            return questions;
			}else{
				Logger.d(XMLDataHandle.class.getName()+":getQuestions Error:"+tempStrings[1]);
			}
		}else{
			Logger.d("服务器返回为null");
		}
		return null;
	}
	
	/**
	 * Same split-first pattern for a JSON array of answers.
	 */
	public static List<Answer> getAnswers(String xmlString) throws XmlPullParserException, IOException{
		String[] tempStrings = null;
		List<Answer> answers = null;
		tempStrings = xmlString.split("\\|\\|", -1);
		if(tempStrings.length>1){
			if("0".equals(tempStrings[0])){
				answers = new ArrayList<Answer>();
				Type type = new TypeToken<List<Answer>>() {
	            }.getType();
	    	    GsonBuilder gsonb=new GsonBuilder();          
	            Gson gsonC=gsonb.create();  
	            answers = gsonC.fromJson(tempStrings[1], type); 
	            return answers;
			}else{
				Logger.d(XMLDataHandle.class.getName()+":getAnswers Error:"+tempStrings[1]);
			}
		}else{
			Logger.d("服务器返回为null");
		}
		return null;
	}
	
	/**
	 * Same split-first pattern, mapping the payload onto one PreTicket object.
	 */
	public static PreTicket getPreTicket(String xmlString) throws XmlPullParserException, IOException{
		String[] tempStrings = null;
		PreTicket info = null;
		tempStrings = xmlString.split("\\|\\|", -1);
		if(tempStrings.length>1){
			if("0".equals(tempStrings[0])){
				info = new PreTicket();
				Type type = new TypeToken<PreTicket>() {
	            }.getType();
	    	    GsonBuilder gsonb=new GsonBuilder();          
	            Gson gsonC=gsonb.create();  
	            info = gsonC.fromJson(tempStrings[1], type); 
	            return info;
			}else{
				Logger.d(XMLDataHandle.class.getName()+":getAnswers Error:"+tempStrings[1]);
			}
		}else{
			Logger.d("服务器返回为null");
		}
		return null;
	}
	/**
	 * Returns the raw success payload with no JSON parsing. Unlike getResult, whitespace is kept.
	 * It uses the split-first guard, so "0||" returns an empty string, not null.
	 */
	public static String getAnswerResult(String xmlString) throws XmlPullParserException, IOException{
		String[] tempStrings = null;
		String ret = null;
		tempStrings = xmlString.split("\\|\\|", -1);
		if(tempStrings.length>1){
			if("0".equals(tempStrings[0])){
				ret = tempStrings[1];
			}else{
				Logger.d(XMLDataHandle.class.getName()+":getAnswers Error:"+tempStrings[1]);
			}
		}else{
			Logger.d("服务器返回为null");
		}
		return ret;
	}
	
	/**
	 * Same guard as getAppInfo, for a single Tops object.
	 */
	public static Tops getTopsInfo(String xmlString) throws XmlPullParserException, IOException{
		Tops info = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		info = new Tops();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<Tops>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            info =gsonC.fromJson(tempStrings[1], type); 
    	}
    	return info;
	}
	
	/**
	 * Same pattern, mapping the payload onto a TopsResult wrapper.
	 */
	public static TopsResult getTopsList(String xmlString) throws XmlPullParserException, IOException{
		TopsResult topsList = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		topsList = new TopsResult();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<TopsResult>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            topsList =gsonC.fromJson(tempStrings[1], type); 
            }
    	return topsList;
	}
	/**
	 * Same pattern for one NewsScore object.
	 */
	public static NewsScore getMovieScore(String xmlString) throws XmlPullParserException, IOException{
		NewsScore newsScore = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		newsScore = new NewsScore();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<NewsScore>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            newsScore =gsonC.fromJson(tempStrings[1], type); 
            }
    	return newsScore;
	}
	
	/**
	 * Same pattern, returning the User that Gson builds, or null on a failed status.
	 */
	public static User getUser(String xmlString) throws XmlPullParserException, IOException{
		User user = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		user = new User();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<User>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            user =gsonC.fromJson(tempStrings[1], type); 
            }
    	return user;
	}
	
	/**
	 * Same pattern for UserInfo.
	 */
	public static UserInfo getUserInfo(String xmlString) throws XmlPullParserException, IOException{
		UserInfo userInfo = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		userInfo = new UserInfo();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<UserInfo>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            userInfo =gsonC.fromJson(tempStrings[1], type); 
    	}
    	return userInfo;
	}
	
	/**
	 * Same pattern for a single Award.
	 */
	public static Award getAwardInfo(String xmlString) throws XmlPullParserException, IOException{
		Award award = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		award = new Award();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<Award>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            award =gsonC.fromJson(tempStrings[1], type); 
    	}
    	return award;
	}
	
	/**
	 * Builds the list by hand from the "awardList" array of a JSON object. A malformed payload
	 * makes the JSONObject constructor throw, which is caught, so null is returned.
	 */
	public static List<Tops> getYesterdayAwardList(String xmlString) throws XmlPullParserException, IOException{
		List<Tops> topsResult = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		try{
    			JSONObject obj = new JSONObject(tempStrings[1]);
    			// If the key is absent, the result stays null. If it is present with an empty
    			// array, the result is an empty list, so callers can tell the two apart.
    			if(obj.has("awardList")){
    				topsResult = new ArrayList<Tops>();
    				JSONArray array = obj.getJSONArray("awardList");
    				if(array!=null && array.length()>0){
    					// Each entry must have name, rank, scoretime and score, or getString and
    					// getInt throw. The catch below then ends the loop and returns the entries
    					// added so far. For three entries where the second lacks "score", only the
    					// first is returned.
    					for (int i = 0; i < array.length(); i++) {
    						JSONObject object =  array.getJSONObject(i);
    						Tops tops = new Tops();
    						tops.setName(object.getString("name"));
    						tops.setRank(object.getInt("rank"));
    						// The JSON key "scoretime" is stored as the submit time.
    						tops.setSubmitTime(object.getString("scoretime"));
    						tops.setScore(object.getInt("score"));
    						topsResult.add(tops);
    					}
    				}
    				
    			}
    		}catch(Exception e){
    		}
    	}
    	return topsResult;
	}
	
	/**
	 * Same hand-built approach as getYesterdayAwardList, reading the "commentList" array. Absent
	 * key gives null, an empty array gives an empty list, and a failure mid-loop keeps the
	 * comments already added.
	 */
	public static List<Comment> getComments(String xmlString) throws XmlPullParserException, IOException{
		List<Comment> comments = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		try{
    			JSONObject obj = new JSONObject(tempStrings[1]);
    			if(obj.has("commentList")){
    				comments = new ArrayList<Comment>();
    				JSONArray array = obj.getJSONArray("commentList");
    				if(array!=null && array.length()>0){
    					for (int i = 0; i < array.length(); i++) {
    						JSONObject object =  array.getJSONObject(i);
    						Comment comment = new Comment();
    						// All six keys are required per entry. userId and id are read as ints,
    						// so a non-numeric value throws and stops the loop.
    						comment.setNickName(object.getString("nickName"));
    						comment.setComments(object.getString("comments"));
    						comment.setUpdatetime(object.getString("updatetime"));
    						comment.setHeadIcon(object.getString("headIcon"));
    						comment.setUserId(object.getInt("userId"));
    						comment.setId(object.getInt("id"));
    						comments.add(comment);
    					}
    				}
    				
    			}
    		}catch(Exception e){
    		}
    	}
    	return comments;
	}
	
	/**
	 * Reads the array under the key spelled "dicionaryList", which must match the server's JSON
	 * exactly. The null, empty and partial-list rules are the same as getComments.
	 */
	public static List<Subtitle> getSubtitleList(String xmlString) throws XmlPullParserException, IOException{
		List<Subtitle> subtitles = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		try{
    			JSONObject obj = new JSONObject(tempStrings[1]);
    			if(obj.has("dicionaryList")){
    				subtitles = new ArrayList<Subtitle>();
    				JSONArray array = obj.getJSONArray("dicionaryList");
    				if(array!=null && array.length()>0){
    					for (int i = 0; i < array.length(); i++) {
    						JSONObject object =  array.getJSONObject(i);
    						Subtitle subtitle = new Subtitle();
    						// Each entry needs name, enname, description, parentId and id. A
    						// missing key ends the loop with the subtitles built so far.
    						subtitle.setName(object.getString("name"));
    						subtitle.setEnname(object.getString("enname"));
    						subtitle.setDescription(object.getString("description"));
    						subtitle.setParentId(object.getInt("parentId"));
    						subtitle.setId(object.getInt("id"));
    						subtitles.add(subtitle);
    					}
    				}
    			}
    		}catch(Exception e){
    		}
    	}
    	return subtitles;
	}
	/**
	 * Same Gson pattern as getAppInfo, for an AwardResult wrapper.
	 */
	public static AwardResult getAwardListInfo(String xmlString) throws XmlPullParserException, IOException{
		AwardResult awardResult = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		awardResult = new AwardResult();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<AwardResult>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            awardResult =gsonC.fromJson(tempStrings[1], type); 
    	}
    	return awardResult;
	}
	
	/**
	 * Same Gson pattern for NewsScoreResult. It declares no checked exceptions, but malformed JSON
	 * still throws Gson's unchecked exception.
	 */
	public static NewsScoreResult getNewsListInfo(String xmlString){
		NewsScoreResult result = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		result = new NewsScoreResult();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<NewsScoreResult>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            result =gsonC.fromJson(tempStrings[1], type); 
    	}
    	return result;
	}
	/**
	 * Same pattern for a single News object.
	 */
	public static News getNewsInfo(String xmlString) throws XmlPullParserException, IOException{
		News news = null;
		String tempStrings[] = null;
  		if(xmlString.indexOf("||")>0) {
  			tempStrings = xmlString.split("\\|\\|", -1);
  		}
    	if(tempStrings!=null && tempStrings[0].equals("0")){
    		news = new News();
    		Logger.d(tempStrings[1]);
    	    Type type = new TypeToken<News>() {
            }.getType();
    	    GsonBuilder gsonb=new GsonBuilder();          
            Gson gsonC=gsonb.create();          
            news =gsonC.fromJson(tempStrings[1], type); 
    	}
    	return news;
	}
	
	/**
	 * Returns both the status and the message without filtering on success. For example, "1||bad
	 * token" gives a DataMessage with 1 and "bad token". A status that is not an integer makes
	 * parseInt throw NumberFormatException, and a response without a separator past index zero
	 * gives null.
	 */
	public static DataMessage getServerResult(String xmlString){
		DataMessage msg = null;
  		if(xmlString.indexOf("||")>0) {
  			String tempStrings[] = xmlString.split("\\|\\|", -1);
  			msg = new DataMessage(Integer.parseInt(tempStrings[0]), tempStrings[1]);
  		}
    	return msg;
	}
}
