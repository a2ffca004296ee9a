/*
 * Stores, removes and looks up social-site account rows in the Accounts table through the
 * application-wide SQLiteHelper. Each row is keyed by the site enum's string form plus the user
 * name. add and delete report success only when the helper returns exactly 1.
 */
package com.rensanex.cpp.cp.ap.dao;

import android.content.Context;
import android.database.Cursor;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Account;
import com.rensanex.cpp.cp.ap.domain.Enums;

import java.util.List;

public class AccountDao {
	/**
	 * Read from the application class when the DAO is built, so that static must be set before any
	 * DAO is created.
	 */
	SQLiteHelper sqlHelper = CrazyPosterApplication.sqLiteHelper;
	public AccountDao(Context context) {
		super();
	}
	
	public boolean add(Account model){
		int insertID = 0;
		boolean flag = true;
		if(model != null){
			String sql = "insert into Accounts(site,accesskey,user) values(?,?,?)";
			// The site is stored as its toString text, which get later turns back into the enum
			// with valueOf.
			Object[] args = new Object[]{model.getSite().toString(), model.getAccessKey(), model.getUser()};
			insertID = sqlHelper.insert(sql, args);
		}
		if(insertID == 1)
			flag = true;
		else
			flag = false;
		return flag;
	}

	public boolean delete(Enums.ShareSiteName site, String username){
		int rowAffected = 0;
		boolean flag = true;
		// A null user name skips the delete and returns false; a null site throws when toString is
		// called.
		if(username != null){
			String sql = "delete from Accounts where site = ? and user = ?";
			Object[] args = new Object[]{site.toString(), username};
			rowAffected = sqlHelper.delete(sql, args);
		}
		
		if(rowAffected == 1)
			flag = true;
		else
			flag = false;
		return flag;
	}
	
	public Account get(Enums.ShareSiteName site, String username){
		Account model = null;
		if(username != null){
			String sql = "select * from Accounts where site = ? and user = ?";
			String[] args = new String[]{site.toString(), username};
			Cursor cursor = sqlHelper.findQuery(sql, args);
			if (cursor != null && cursor.getCount() > 0)
			{
					model = new Account();
					model.setAccessKey(cursor.getString(cursor.getColumnIndex("accesskey")));
					String str = cursor.getString(cursor.getColumnIndex("site"));
					
					// valueOf throws IllegalArgumentException when the stored text names no
					// constant of ShareSiteName.
					model.setSite(Enums.ShareSiteName.valueOf(str));
					model.setUser(cursor.getString(cursor.getColumnIndex("user")));
			}
		}
		return model;
	}

	public List<Account> getList(){
		List<Account> list = null;
		
		return list;
	}
}
