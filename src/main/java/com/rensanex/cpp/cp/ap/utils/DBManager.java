/*
 * Installs the app's prepackaged SQLite file by copying the raw resource cp into the package's
 * databases directory as cp.db. It can also remove that file, its journal and the directory again.
 * createDatabase copies only when the file is absent, so an existing database is never
 * overwritten.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.content.Context;
import android.os.Environment;

import com.rensanex.cpp.cp.ap.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用程序rom空间的数据库操作类
 */
public class DBManager {
	/**
	 * Size in bytes of each chunk read from the raw resource during the copy.
	 */
	private final int BUFFER_SIZE = 40000;	
	public static final String DB_NAME = "cp.db"; //保存的数据库文件名
	public static final String PACKGE_NAME = "com.rensanex.cpp.cp.ap";
	/**
	 * With a data directory of "/data" this gives "/data/data/com.rensanex.cpp.cp.ap/databases".
	 */
	public static final String DB_PATH ="/data" + Environment.getDataDirectory().getAbsolutePath() +"/"+ PACKGE_NAME + "/databases"; //在手机里的存放路径

	private Context context;
	public DBManager(Context context) {
		this.context = context;
	}

	public void createDatabase() throws Exception{
		try {
			File fileDirectory= new File(DB_PATH);
			if(!fileDirectory.exists()){
				fileDirectory.mkdirs();
			}
				
			File dbfile = new File(DB_PATH +"/"+ DB_NAME);
			
			// Skipping the copy when cp.db exists keeps data written since the first launch.
			if(!dbfile.exists()){
				InputStream is = context.getResources().openRawResource(R.raw.cp);
				FileOutputStream fos = new FileOutputStream(DB_PATH +"/"+ DB_NAME);//写数据  
				byte[] buffer = new byte[BUFFER_SIZE];//数据缓冲区大小  
		        int count = 0;
		        // read returns -1 at the end of the resource, which ends the loop; each pass
		        // writes only the count bytes actually read.
		        while((count = is.read(buffer))>0)
		        {  
		            fos.write(buffer, 0, count);
		        }
		        fos.close();  
		        is.close(); 
			}

		}catch(FileNotFoundException ex){
			throw ex;
		}catch(IOException ex){
			throw ex;
		}catch(Exception ex){
			throw ex;
		}
	}

	public void deleteDatabase(){

		File dbfile=new File(DB_PATH+"/"+DB_NAME);
		if(dbfile.exists())
			dbfile.delete();

		File dbjournalfile=new File(DB_PATH+"/"+DB_NAME+"-journal");
		if(dbjournalfile.exists())
			dbjournalfile.delete();

		File dbf = new File(DB_PATH);
		// File.delete removes a directory only when it is empty, so this succeeds only if nothing
		// else remains in it.
		if(dbf.exists())
			dbf.delete();
	}

	public void deleteAll(File files) {
			// listFiles returns null when the argument is not a directory, and delete does not
			// remove subdirectories that still hold files.
			File[] dbfiles = files.listFiles();
			for (int i = 0; i < dbfiles.length; i++) {
				if(dbfiles[i].exists())
					dbfiles[i].delete();
			}
	}
}
