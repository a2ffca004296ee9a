/*
 * Builds folder paths under the external storage root for the app's logs, temporary accessory
 * files, base data and per-user configs, and creates each folder on first request. The folder
 * getters ask GetSDCardPath for a root and return "" if there is none. Otherwise they append fixed
 * folder names joined by "//" and pass the result to PathValidate, which runs mkdirs on a missing
 * folder and turns a failure into "" as well. Callers therefore get either an existing folder or
 * "".
 */
package com.rensanex.cpp.cp.ap.utils;

import android.os.Environment;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;

import java.io.File;

public class StandardizationDataHelper {

	//项目文件存放的根目录
	private static final String PROGRAM_FOLDER = "crazyMovies";
	
	//用户配置文件存放的根目录
	private static final String CONFIG_FOLDER = "Configs";
	
	//底层基础数据文件存放的根目录
	private static final String BASEDATA_FOLDER = ".BaseDatas";
	
	//用户配件文件存放的根目录
	private static final String ACCESSORY_FOLDER = "Accessories";
	
	//项目文件存放的日志目录
	private static final String LOG_FOLDER = "Logs";
	
	//用户配件文件在使用过程中所需加载的临时目录
	
	private static final String TEMP_FOLDER = "Temp";

	
	/**
	 * 
	 * @param  type
	 * @return if the application access the SDCard successfully,return the Log's storage path else return ""
	 */
	public static String getLogFileStorePath(Enums.LogType type){
		
		String sdCardRootPath = GetSDCardPath();
		
		if(sdCardRootPath == ""){
			return "";
		}
		
		// For a root of /sdcard this gives /sdcard//crazyMovies//Logs// followed by the enum
		// constant's toString.
		String sdCardLogFolder =  sdCardRootPath + "//" + PROGRAM_FOLDER + "//" + LOG_FOLDER + "//" + type.toString();  
		
		if(!PathValidate(sdCardLogFolder)){
			
			return "";
			
		}else{
			
			return sdCardLogFolder;
			
		}

	}
	
	public static String getAccessoryFileTempStorePath(){
		String sdCardRootPath = GetSDCardPath();
		
		if(sdCardRootPath == ""){
			return "";
		}
		
		String sdCardTempFolder =  sdCardRootPath + "//" + PROGRAM_FOLDER + "//" + TEMP_FOLDER;  
		
		if(!PathValidate(sdCardTempFolder)){
			
			return "";
			
		}else{
			
			return sdCardTempFolder;
			
		}
	}
	
	public static String GetBaseDataFileStorePath(){
		
		String sdCardRootPath = GetSDCardPath();
		
		if(sdCardRootPath == ""){
			return "";
		}
		
		String sdCardBaseDataFolder =  sdCardRootPath + "//" + PROGRAM_FOLDER + "//" + BASEDATA_FOLDER;  
		
		if(!PathValidate(sdCardBaseDataFolder)){
			
			return "";
			
		}else{
			
			return sdCardBaseDataFolder;
			
		}
	}
	
	public static String GetConfigFileStorePath(){
		
		String sdCardRootPath = GetSDCardPath();
		
		if(sdCardRootPath == ""){
			return "";
		}
		
		// CrazyPosterApplication.currentUser must be non-null, or GetCurrentUserName throws
		// NullPointerException. Each user name gets its own Configs folder.
		String sdCardConfigFolder =  sdCardRootPath + "//" + PROGRAM_FOLDER + "//" + GetCurrentUserName() + "//" + CONFIG_FOLDER;  
		
		if(!PathValidate(sdCardConfigFolder)){
			
			return "";
			
		}else{
			
			return sdCardConfigFolder;
			
		}
	}
	
	/**
	 * Returns the bare root without creating any folder.
	 */
	public static String getSDCardStorePath(){
		
		String sdCardRootPath = GetSDCardPath();
		
		System.out.println(sdCardRootPath + "---");
		if(sdCardRootPath == ""){
			return "";
		}
		
		return sdCardRootPath;
		
	}
	

	private static String GetSDCardPath() {
		/** 正常环境下可以判断有无虚拟SDCard等环境**/
		String SDCardPath = "";
		
		// When external storage is not mounted, /mnt/emmc is used only if available internal
		// memory exceeds 1024*1024*100 = 104,857,600. Otherwise the empty root makes every getter
		// return "".
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			SDCardPath = Environment.getExternalStorageDirectory().toString();  
		else {
			/**调试环境下无法判断有无虚拟SDCard等环境**/
			/**可用内部存储超过100MB时使用/mnt/emmc**/
			if(DeviceInfoHelper.getAvailableInternalMemorySize() > 1024L*1024L*100L)
				SDCardPath = "//mnt/emmc";
			else
				SDCardPath = "";
		} 
		
		return SDCardPath;
	}
	
	private static boolean PathValidate(String path){
		
		if(path == null || path == ""){
			return false;
		}
		
        // An existing path counts as valid without further checks, and mkdirs also creates any
        // missing parent folders.
        File newfolder = new File(path);
        if( !newfolder.exists() )
        	if(!newfolder.mkdirs()){
        		return false;
        	}
        	
        return true;
		
	}
	
	private static String GetCurrentUserName(){
		
		return CrazyPosterApplication.currentUser.getName();
		
	}
}
