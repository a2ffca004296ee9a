/*
 * Persists login data and settings in four separate SharedPreferences files: the signed-in user's
 * profile, the Weibo token, the WeChat token and a general store of typed key/value settings. Each
 * write method opens its file, puts every field through one Editor and calls commit, so a later
 * read sees the new values. The token and user readers build a fresh object from the stored fields
 * and fill in defaults for keys that were never written. The Weibo and WeChat files reuse the same
 * key names, which works only because they are separate files.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.wxapi.WeChatAccessToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class PreferencesKeeper {

	/**
	 * General settings store, written by writePreference and read by the typed getters below.
	 */
	private static final String PREFERENCES_NAME = "crazymovices_preferences";

	private static final String CRAZYMOVIES_USER_PREFERENCES_NAME = "crazymovies_user_perferences";

	/**
	 * Holds only the Weibo token fields written by writeSinaAccessToken.
	 */
	private static final String WEIBO_ACCESSTOKEN_PREFERENCES_NAME = "weibo_accesstoken_preferences";

	/**
	 * Profile keys; writePrefUser, readPrefUser and clearPrefUser must all use this same set.
	 */
	private static final String KEY_USER_USERID = "userId";
	private static final String KEY_USER_CONTACT = "contact";
	private static final String KEY_USER_LOGO = "logo";
	private static final String KEY_USER_EMAIL = "email";
	private static final String KEY_USER_NICKNAME = "nickname";
	private static final String KEY_USER_USERNAME = "userName";
	private static final String KEY_USER_ENNAME = "enName";
	private static final String KEY_USER_PASSWORD = "password";
	private static final String KEY_USER_PHONEID = "phoneId";
	private static final String KEY_USER_STATUS = "status";

	/**
	 * Shared by the Weibo and WeChat token files. expires_in holds a long in the Weibo file and an
	 * int in the WeChat file, and reading it with the other type throws ClassCastException.
	 */
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	// 存储Sina微博的accessToken
	public static void writeSinaAccessToken(Context context,
			Oauth2AccessToken accessToken) {
		// A null argument makes this a silent no-op and leaves any earlier token in place.
		if (null == context || null == accessToken) {
			return;
		}
		SharedPreferences pref = context
				.getSharedPreferences(
						WEIBO_ACCESSTOKEN_PREFERENCES_NAME,
						Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, accessToken.getUid());
		editor.putString(KEY_ACCESS_TOKEN, accessToken.getToken());
		// Written as a long, and readSinaAccessToken reads it back with getLong, so both sides
		// must keep that type.
		editor.putLong(KEY_EXPIRES_IN, accessToken.getExpiresTime());
		// commit writes to disk synchronously before returning.
		editor.commit();
	}

	// 读取Sina微博的accessToken
	public static Oauth2AccessToken readSinaAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		// For a non-null context this never returns null. If nothing was saved, the token has an
		// empty uid and token and an expiry of 0, so callers must check its contents rather than
		// test for null.
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		SharedPreferences pref = context
				.getSharedPreferences(
						WEIBO_ACCESSTOKEN_PREFERENCES_NAME, 
						Context.MODE_APPEND);
		accessToken.setUid(pref.getString(KEY_UID, ""));
		accessToken.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		accessToken.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));

		return accessToken;
	}

	/**
	 * Overwrites all ten profile fields in one commit. A null value from a getter removes that
	 * key, because putString with null acts as remove.
	 */
	public static void writePrefUser(Context context, User user) {
		if (null == context || null == user) {
			return;
		}
		SharedPreferences pref = context
				.getSharedPreferences(
						CRAZYMOVIES_USER_PREFERENCES_NAME,
						Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY_USER_USERID, user.getUserId());
		editor.putString(KEY_USER_USERNAME, user.getName());
		editor.putString(KEY_USER_ENNAME, user.getEnname());
		editor.putString(KEY_USER_PASSWORD, user.getPassword());
		editor.putString(KEY_USER_EMAIL, user.getEmail());
		editor.putString(KEY_USER_NICKNAME, user.getNickName());
		editor.putString(KEY_USER_CONTACT, user.getContact());
		editor.putString(KEY_USER_LOGO, user.getLogo());
		editor.putString(KEY_USER_PHONEID, user.getPhoneId());
		editor.putString(KEY_USER_STATUS, user.getStatus());
		editor.commit();
	}

	public static User readPrefUser(Context context) {
		if (null == context)
			return null;
		User ret = new User();
		SharedPreferences pref = context
				.getSharedPreferences(
						CRAZYMOVIES_USER_PREFERENCES_NAME, 
						Context.MODE_APPEND);
		// Missing keys give a userId of -1 and null strings, which is the same state clearPrefUser
		// leaves behind.
		ret.setUserId(pref.getInt(KEY_USER_USERID, -1));
		ret.setName(pref.getString(KEY_USER_USERNAME, null));
		ret.setEnname(pref.getString(KEY_USER_ENNAME, null));
		ret.setPassword(pref.getString(KEY_USER_PASSWORD, null));
		ret.setEmail(pref.getString(KEY_USER_EMAIL, null));
		ret.setNickName(pref.getString(KEY_USER_NICKNAME, null));
		ret.setContact(pref.getString(KEY_USER_CONTACT, null));
		ret.setLogo(pref.getString(KEY_USER_LOGO, null));
		ret.setPhoneId(pref.getString(KEY_USER_PHONEID, null));
		ret.setStatus(pref.getString(KEY_USER_STATUS, null));
		return ret;
	}

	public static void clearPrefUser(Context context) {
		if (null == context)
			return;
		SharedPreferences pref = context
				.getSharedPreferences(
						CRAZYMOVIES_USER_PREFERENCES_NAME, 
						Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// The -1 matches the default in readPrefUser, and putString with null removes each string
		// key, so a later read returns the same User as when nothing was ever saved.
		editor.putInt(KEY_USER_USERID, -1);
		editor.putString(KEY_USER_USERNAME, null);
		editor.putString(KEY_USER_ENNAME, null);
		editor.putString(KEY_USER_PASSWORD, null);
		editor.putString(KEY_USER_EMAIL, null);
		editor.putString(KEY_USER_NICKNAME, null);
		editor.putString(KEY_USER_CONTACT, null);
		editor.putString(KEY_USER_LOGO, null);
		editor.putString(KEY_USER_PHONEID, null);
		editor.putString(KEY_USER_STATUS, null);
		editor.commit();
	}

	/**
	 * WeChat token store; its uid key holds the openid.
	 */
	private static final String WECHAT_ACCESSTOKEN_PREFERENCES_NAME = "wechat_accesstoken_perferences";

	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_SCOPE = "scope";
	private static final String KEY_LASTTIME = "last_time";

	private static final String KEY_PHONENUM = "phoneNum";
	private static final String KEY_USERSTATUS = "userStatus";
	private static final String KEY_HEADIMG = "headImg";

	// 存储WeChat的accessToken
	public static void writeWeChatAccessToken(Context context,
			WeChatAccessToken accessToken) {
		if (null == context || null == accessToken) {
			return;
		}
		SharedPreferences pref = context
				.getSharedPreferences(
						WECHAT_ACCESSTOKEN_PREFERENCES_NAME,
						Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// The openid is stored under KEY_UID, and expires_in is written as an int, unlike the long
		// in the Weibo file.
		editor.putString(KEY_UID, accessToken.getOpenid());
		editor.putString(KEY_ACCESS_TOKEN, accessToken.getAccess_token());
		editor.putInt(KEY_EXPIRES_IN, accessToken.getExpires_in());
		editor.putString(KEY_REFRESH_TOKEN, accessToken.getRefresh_token());
		editor.putString(KEY_SCOPE, accessToken.getScope());
		// last_time is kept as a long alongside expires_in and is read back with getLong.
		editor.putLong(KEY_LASTTIME, accessToken.getLast_time());
		editor.commit();
	}

	// 读取WeChat的accessToken
	public static WeChatAccessToken readWeChatAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		// As with the Weibo reader, an empty store yields a token with empty strings and zero
		// numbers rather than null.
		WeChatAccessToken accessToken = new WeChatAccessToken();
		SharedPreferences pref = context.getSharedPreferences(
				WECHAT_ACCESSTOKEN_PREFERENCES_NAME,
				Context.MODE_APPEND);
		accessToken.setOpenid(pref.getString(KEY_UID, ""));
		accessToken.setAccess_token(pref.getString(KEY_ACCESS_TOKEN, ""));
		accessToken.setExpires_in(pref.getInt(KEY_EXPIRES_IN, 0));
		accessToken.setRefresh_token(pref.getString(KEY_REFRESH_TOKEN, ""));
		accessToken.setScope(pref.getString(KEY_SCOPE, ""));
		accessToken.setLast_time(pref.getLong(KEY_LASTTIME, 0));
		return accessToken;
	}

	// 写入配置信息
	public static void writePreference(Context context, String key,
			Enums.PreferenceType prefType, String value) {
		// A null context, key or value skips the write. prefType itself must be non-null, because
		// switching on a null enum throws NullPointerException.
		if (null == context || null == key || null == value) {
			return;
		}
		
		SharedPreferences pref = context
				.getSharedPreferences(
						PREFERENCES_NAME,
						Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		
		// The value is parsed according to its type. For Int, "42" stores 42. For Boolean, only
		// "true" in any letter case stores true and anything else stores false. A non-numeric
		// value for Float, Int or Long throws NumberFormatException before commit, so nothing is
		// written.
		switch(prefType){
		case Boolean:
			editor.putBoolean(key, Boolean.parseBoolean(value));
			break;
		case Float:
			editor.putFloat(key, Float.parseFloat(value));
			break;
		case Int:
			editor.putInt(key,Integer.parseInt(value));
			break;
		case Long:
			editor.putLong(key,Long.parseLong(value));
			break;
		case String:
			editor.putString(key,value);
			break;
		// An unmatched type falls through to commit with no pending change.
		default:
			break;
		}
		
		editor.commit();
	}

	// 读取配置信息
	public static String getString(Context context, String key, String def) {
		
		// There is no null check here or in the other getters, so a null context throws
		// NullPointerException. Reading a key that was stored with another type throws
		// ClassCastException.
		SharedPreferences pref = context
				.getSharedPreferences(
						PREFERENCES_NAME, 
						Context.MODE_APPEND);
		
		return pref.getString(key, def);
	}
	public static boolean getBoolean(Context context, String key, boolean def) {
		
		SharedPreferences pref = context
				.getSharedPreferences(
						PREFERENCES_NAME, 
						Context.MODE_APPEND);
		
		return pref.getBoolean(key, def);
	}
	/**
	 * Unlike getString and getBoolean, getFloat, getInt and getLong are instance methods, so a
	 * PreferencesKeeper object is needed to call them.
	 */
	public float getFloat(Context context, String key, float def) {
		
		SharedPreferences pref = context
				.getSharedPreferences(
						PREFERENCES_NAME, 
						Context.MODE_APPEND);
		
		return pref.getFloat(key, def);
	}
	public int getInt(Context context, String key, int def) {
		
		SharedPreferences pref = context
				.getSharedPreferences(
						PREFERENCES_NAME, 
						Context.MODE_APPEND);
		
		return pref.getInt(key, def);
	}
	public long getLong(Context context, String key, long def) {
		
		SharedPreferences pref = context
				.getSharedPreferences(
						PREFERENCES_NAME, 
						Context.MODE_APPEND);
		
		return pref.getLong(key, def);
	}
}
