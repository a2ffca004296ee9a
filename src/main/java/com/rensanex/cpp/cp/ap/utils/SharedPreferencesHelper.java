/*
 * Wraps several private SharedPreferences files behind typed getters and setters. The constructor
 * opens a common file plus game, app and city files. setUserSettings later opens a per-user file,
 * using the user name as the file name. Setters share one editor field, take a fresh editor from
 * the target file and commit synchronously. Boolean reads for game and app settings default to
 * true when a key is missing.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensanex.cpp.cp.ap.domain.Enums;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesHelper implements SharedPreferences {
	private Context context;
	private SharedPreferences settings;
	/**
	 * Reused by every setter; each setter replaces it with a new editor before writing, so it
	 * holds only the most recent one.
	 */
	private Editor editor;
	private String userName;
	private SharedPreferences userSettings;
	private SharedPreferences gameSettings;
	private SharedPreferences appSettings;
	private SharedPreferences citySetting;

	
	public SharedPreferences getUserSettings() {
		return userSettings;
	}

	/**
	 * Must run before GetUserPreferenceValue; until then userSettings is null.
	 */
	public void setUserSettings(String _userName) {
		this.userName = _userName;
		this.userSettings = this.context.getSharedPreferences(_userName, Context.MODE_PRIVATE);
	}

	public boolean getGameSettings(String key){
		// Missing keys read as true, so a flag counts as enabled until it is explicitly set to
		// false.
		return gameSettings.getBoolean(key, true);
	}
	
	public boolean setGameSettings(String key,Boolean value){
		this.editor = gameSettings.edit();
		this.editor.putBoolean(key, value);
		// commit writes to disk synchronously and returns whether the write succeeded.
		return this.editor.commit();
	}
	
	public boolean containsGameKey( String key) {
		return gameSettings.contains(key);
	}	
	
	public String getCitySetting(String key) {
		// Returns null, not an empty string, when the key is absent.
		return citySetting.getString(key,null);
	}
	
	public boolean setCitySetting(String key, String _value) {
		this.editor = citySetting.edit();
		this.editor.putString(key, _value);
		return this.editor.commit();
	}
	
	public boolean containsCityKey( String key) {
		return citySetting.contains(key);
	}
	
	public boolean getAppSettings(String key){
		return appSettings.getBoolean(key, true);
	}
	
	public boolean setAppSetting(String key,Boolean value){
		this.editor = appSettings.edit();
		this.editor.putBoolean(key, value);
		return this.editor.commit();
	}
	
	public boolean containsAppKey( String key) {
		return appSettings.contains(key);
	}
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            调用类
	 */
	public SharedPreferencesHelper(Context context) {
		this.context = context;
		// Each name selects a separate XML preference file private to the app, and the same name
		// returns the same shared instance.
		this.settings = this.context.getSharedPreferences("CommonSetting-sharedPreferences", Context.MODE_PRIVATE);
		this.gameSettings = this.context.getSharedPreferences("GameSetting-sharedPreferences", Context.MODE_PRIVATE);
		this.appSettings = this.context.getSharedPreferences("AppSetting-sharedPreferences", Context.MODE_PRIVATE);
		this.citySetting = this.context.getSharedPreferences("CitySetting-sharedPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * 获取配置信息
	 * 
	 * @param key
	 *            属性名称
	 * @return
	 */
	public String getPreferenceValue(String key) {
		String _returnValue = "";
		try {
			// Absent keys give an empty string. A key stored with a non-string type makes
			// getString throw ClassCastException, which is logged and also yields an empty string.
			_returnValue = settings.getString(key, "");
		} catch (Exception ex) {
			Logger.e(ex);
			ex.printStackTrace();
		}
		return _returnValue;
	}
	
	public Boolean getPreferenceValueOfBoolean(String key) {
		Boolean _returnValue = true;
		try {
			// A missing key and a read failure both give true.
			_returnValue = settings.getBoolean(key, true);
		} catch (Exception ex) {
			Logger.e(ex);
			ex.printStackTrace();
		}
		return _returnValue;
	}
	/**
	 * 判断是否包含指定配置属性
	 * 
	 * @param key
	 *            属性名称
	 * @return 是否
	 */
	public boolean containsKey( String key) {
		return settings.contains(key);
	}	
	
	/**
	 * 添加更新配置信息
	 * 
	 * @param key
	 *            属性名称
	 * @param _propertyType
	 *            类型
	 * @param value
	 *            属性值
	 */
	public boolean SaveCommonPreferenceSettings(String key, Enums.PreferenceType _propertyType, String value) {
		try {
			editor = settings.edit();
			// The value arrives as text and is parsed per type, e.g. "42" with Int stores the
			// integer 42. A value that fails to parse throws before commit, so nothing is saved
			// and false is returned.
			switch (_propertyType) {
			case Boolean:
				// parseBoolean never throws; anything other than "true", in any letter case,
				// stores false.
				editor.putBoolean(key, Boolean.parseBoolean(value));
				break;
			case String:
				editor.putString(key, value);
				break;
			case Int:
				editor.putInt(key, Integer.parseInt(value));
				break;
			case Float:
				editor.putFloat(key, Float.parseFloat(value));
				break;
			case Long:
				editor.putLong(key, Long.parseLong(value));
				break;
			}
			editor.commit();
		} catch (Exception ex) {
			Logger.e(ex);
			return false;
		}
		return true;
	}

	/**
	 * 根据用户名获取用户配置信息
	 * 
	 * @param key
	 *            属性名称
	 * @return
	 */
	public String GetUserPreferenceValue(String key) {
		String _returnValue = "";
		try {
			// If setUserSettings has not run, userSettings is null and the resulting exception is
			// caught, so an empty string comes back.
			_returnValue = userSettings.getString(key, "");
		} catch (Exception ex) {
			Logger.e(ex);
			ex.printStackTrace();
		}
		return _returnValue;
	}


	@Override
	public boolean contains(String arg0) {
		return false;
	}


	@Override
	public Editor edit() {
		return null;
	}


	@Override
	public Map<String, ?> getAll() {
		return null;
	}


	@Override
	public boolean getBoolean(String arg0, boolean arg1) {
		return false;
	}



	@Override
	public float getFloat(String arg0, float arg1) {
		return 0;
	}


	@Override
	public int getInt(String arg0, int arg1) {
		return 0;
	}


	@Override
	public long getLong(String arg0, long arg1) {
		return 0;
	}


	@Override
	public String getString(String arg0, String arg1) {
		return null;
	}


	@Override
	public void registerOnSharedPreferenceChangeListener(
			OnSharedPreferenceChangeListener arg0) {
		
	}


	@Override
	public void unregisterOnSharedPreferenceChangeListener(
			OnSharedPreferenceChangeListener arg0) {
		
	}

	@Override
	public Set<String> getStringSet(String key, Set<String> defValues) {
		return null;
	}

}
