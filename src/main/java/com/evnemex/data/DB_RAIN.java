/*
 * Seeds and reads a local SQLite table of rainfall station records. One of two constructors
 * records whether an Activity or a Service supplies the Context. initDB uses that choice to open
 * the database and create the table if it is missing. If the table is empty, it inserts MAX rows
 * built from parallel string-array resources through addData; otherwise it reads the last row's
 * PublishTime into the static DBPublishTime. addData writes through the db field that initDB opens
 * and closes, so it must run between those two steps, as initDB does.
 */
package com.evnemex.data;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import evnemex.taiwanrainfall.R;

public class DB_RAIN {
	
	/**
	 * Number of rows inserted on first seed; every resource array read in initDB must hold at
	 * least this many entries, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public static final int MAX = 778;
	public static final String DB_NAME = "HotlineDB"; //資料庫
	public static final String TB_NAME = "hotlist18"; //資料庫中的表格名稱
	/**
	 * Index order is relied on elsewhere: addData and the SELECT follow it, getString(9) reads
	 * PublishTime, and OD_RAIN updates indices 6 to 9.
	 */
	public static final String[] FROM ={"SiteId","SiteName","County","Township","TWDLon","TWDLat","Rainfall10min","Rainfallhr","Rainfall24hr","PublishTime"}; //資料庫的欄位
	Cursor cur; //宣告資料庫指標
	SQLiteDatabase db; //系統本身用來控制資料庫的物件
	String strDataTime;
	/**
	 * Static, so the value set by the last initDB call is shared by every instance.
	 */
	public static String DBPublishTime = "";
	String PRES_NAME = "";
	/**
	 * 1 is set by the Activity constructor and 2 by the Service constructor; initDB treats any
	 * value other than 1 as the Service case.
	 */
	private int intClassType = 0;
	
	Activity actSource;
	Service srvSource;

	public DB_RAIN(Activity actSourceInput, String strPresNameSourceInput) {
		this.actSource = actSourceInput;
		this.PRES_NAME = strPresNameSourceInput;
		intClassType = 1;
	}
	
	public DB_RAIN(Service srvSourceInput, String strPresNameSourceInput) {
		this.srvSource = srvSourceInput;
		this.PRES_NAME = strPresNameSourceInput;
		intClassType = 2;
	}
	
	public void initDB(){
		Resources res;
		if (intClassType == 1) {
			res= actSource.getResources();
			db = actSource.openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null);
		}else{
			res= srvSource.getResources();
			db = srvSource.openOrCreateDatabase(DB_NAME, 
					srvSource.MODE_PRIVATE, null);
		}
		
		// All value columns are text, so rainfall figures are stored and compared as strings; IF
		// NOT EXISTS lets repeated calls reuse the existing table and rows.
		String createTable = "CREATE TABLE IF NOT EXISTS "+TB_NAME+
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" SiteId VARCHAR(20),"+
					" SiteName VARCHAR(20),"+
					" County VARCHAR(20),"+
					"Township VARCHAR(20)," +
					"TWDLon VARCHAR(20)," +
					"TWDLat VARCHAR(20)," +
					"Rainfall10min VARCHAR(20)," +
					"Rainfallhr VARCHAR(20)," +
					"Rainfall24hr VARCHAR(20)," +
					"PublishTime VARCHAR(40))";
		db.execSQL(createTable); 
		
		// 讀DB存雨量資訊
		cur = db.rawQuery("SELECT " +FROM[0]+","+FROM[1]+","+FROM[2]+","+FROM[3] //篩選資料庫的欄位
				+","+FROM[4]+","+FROM[5]
				+","+FROM[6]+","+FROM[7]
				+","+FROM[8]+","+FROM[9]
				+" FROM "+TB_NAME, 
				  null); //反查DB
		
		String [] tempSiteId = res.getStringArray(R.array.SiteId); //撈出strings.xml的SiteId項目，存到temp_SiteId
		String [] tempSiteName = res.getStringArray(R.array.SiteName); //撈出strings.xml的SiteName項目，存到temp_SiteName
		String [] tempCounty = res.getStringArray(R.array.County);//撈出strings.xml的County項目，存到temp_County
		String [] tempTownship = res.getStringArray(R.array.Township);//撈出strings.xml的Township項目，存到temp_Township
		String [] tempLon = res.getStringArray(R.array.TWD67Lon);//撈出strings.xml的TWD67Lon項目，存到temp_Lon
		String [] tempLat = res.getStringArray(R.array.TWD67Lat);//撈出strings.xml的TWD67Lat項目，存到temp_Lat
		String [] tempRainfall10min = res.getStringArray(R.array.Rainfall10min);
		String [] tempRainfall1hr = res.getStringArray(R.array.Rainfall1hr);
		String [] tempRainfall24hr = res.getStringArray(R.array.Rainfall24hr);
		String [] tempPublishTime = res.getStringArray(R.array.PublishTime);
		strDataTime = res.getString(R.string.data_time);
		
		// Seeding happens only on an empty table, so calling initDB again never adds a second set
		// of rows.
		if(cur.getCount() == 0){ //判斷若讀取資料數為0，表示是第一次使用程式
			for (int i =0; i<MAX; ++i){ //迴圈新增資料
				addData(tempSiteId[i], tempSiteName[i],tempCounty[i]
						,tempTownship[i],tempLon[i],tempLat[i]
								,tempRainfall10min[i],tempRainfall1hr[i]
										,tempRainfall24hr[i],tempPublishTime[i]);
			}
			// This branch stores the raw first resource value, while the else branch prefixes it
			// with the data_time string.
			DBPublishTime = tempPublishTime[0]; //DB的PublishTime
		}else {
			// The SELECT has no ORDER BY, so the last row is whatever SQLite returns last; column
			// 9 is PublishTime because the select list follows FROM.
			cur.moveToLast();
			DBPublishTime = strDataTime +cur.getString(9);//從DB查詢PublishTime
		}
		// Closing here means addData cannot be used after initDB returns until db is reopened.
		cur.close();
		db.close(); // 關閉資料庫
	}
	
	// 新增一筆資料
	public void addData(String SiteId 
			, String SiteName 
			, String County
			, String Township
			, String TWD67Lon
			, String TWD67Lat
			, String Rainfall10min
			, String Rainfall1hr
			, String Rainfall24hr
			, String PublishTime){		
		// Initial capacity matches the ten columns in FROM.
		ContentValues cv = new ContentValues(10);
		cv.put(FROM[0], SiteId); 
		cv.put(FROM[1], SiteName);	 
		cv.put(FROM[2], County);
		cv.put(FROM[3], Township);
		cv.put(FROM[4], TWD67Lon);	 
		cv.put(FROM[5], TWD67Lat);
		cv.put(FROM[6], Rainfall10min);
		cv.put(FROM[7], Rainfall1hr);
		cv.put(FROM[8], Rainfall24hr);
		cv.put(FROM[9], PublishTime);
		// _id is assigned by AUTOINCREMENT; SiteId is not unique, so inserting the same site twice
		// yields two rows.
		db.insert(TB_NAME, null, cv);
	} 
}
