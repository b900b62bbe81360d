/*
 * Downloads the rainfall XML feed over HTTP and writes the readings into the table DB_RAIN
 * creates. exeDonwload starts a background thread that calls parseAndUpdateDB. That method streams
 * the response from getUrlData through an XmlPullParser, collects one HashMap per Data element and
 * hands the list to updateDBProcess. updateDBProcess opens the database from the stored Activity
 * or Service, updates each row by SiteId through updateDB, and closes it. parse walks the same
 * feed but returns labelled display strings and never touches the database. Table and column names
 * are taken from a DB_RAIN built in the constructor.
 */
package com.evnemex.data;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnemex.util.PreferenceUsage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OD_RAIN {

	Activity actSource;	
	Service srvSrource;
	SQLiteDatabase db;
	String PRES_NAME = "";	
	PreferenceUsage pu = new PreferenceUsage(actSource,PRES_NAME);
	/**
	 * 1 for the Activity constructor, 2 for the Service one; updateDBProcess uses it to choose
	 * which Context opens the database.
	 */
	public int intClassType = 0;
	DB_RAIN objDbRain;
	String DB_NAME;
	String TB_NAME;
	String[] FROM;
	String TAG_LOG_SERVICE = "LOG_SERVICE";
	
	public OD_RAIN(Activity actSourceInput, String strPresNameInput) {
		actSource = actSourceInput;
		PRES_NAME = strPresNameInput;
		intClassType = 1;
		// Used only for its names here; initDB is not called, so the table must already exist
		// before an update runs.
		objDbRain = new DB_RAIN(actSource,PRES_NAME);
		DB_NAME = objDbRain.DB_NAME;
		TB_NAME = objDbRain.TB_NAME;
		FROM = objDbRain.FROM;		
	}
	
	public OD_RAIN(Service srvSourceInput, String strPresNameInput) {
		srvSrource = srvSourceInput;
		PRES_NAME = strPresNameInput;
		intClassType = 2;
		objDbRain = new DB_RAIN(srvSrource,PRES_NAME);
		DB_NAME = objDbRain.DB_NAME;
		TB_NAME = objDbRain.TB_NAME;
		FROM = objDbRain.FROM;
	}
	
	/**
	 * Returns at once; the caller gets no signal when the update ends, and a URISyntaxException is
	 * only printed on the worker thread.
	 */
	public void exeDonwload(){ //下載 & XML解析
    	Thread  download = new Thread(new Runnable() {
            public void run() { //run執行緒
                try {
					Log.i(TAG_LOG_SERVICE, "executing download");
					parseAndUpdateDB();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} 
            } 
        }); // 建立一個執行緒
		download.start(); //執行執行緒的任務 
    } 
    
    /**
     * On a parse or network error the exception is printed and the items collected so far are
     * returned, possibly an empty list.
     */
    public ArrayList<HashMap<String, Object>> parse() throws URISyntaxException{ //xml parser
    	String tagName = null;
		ArrayList<HashMap<String, Object>> dataList = 
				new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item = 
				new HashMap<String, Object>();
		// 1 while inside a Data element, reset to 0 at its end tag.
		int findCount =0; //用來判斷重複tag次數
		try {   
			XmlPullParserFactory factory =
		    		XmlPullParserFactory.newInstance();
		    XmlPullParser parser = factory.newPullParser(); //製作xml parser
		    parser.setInput(new InputStreamReader(getUrlData("http://opendata.epa.gov.tw/ws/Data/RainTenMin/?$orderby=PublishTime%20desc&$skip=0&$top=1000&format=xml")));//使用InputStreamReader方式取得xml內容 
		    int eventType = parser.getEventType();//取得第一行的type
		    
		    while(eventType != XmlPullParser.END_DOCUMENT){//判斷是不是xml的結束行

			   switch (eventType){
				   
				   case XmlPullParser.START_DOCUMENT:
					   break;
					
				   case XmlPullParser.START_TAG://取得parser的當前事件類型如果是tag開始, 回傳的函式是START_TAG
					   // tagName keeps the most recently opened element, so any TEXT event until
					   // the next start tag, including whitespace after a closing tag, is
					   // attributed to it.
					   tagName =parser.getName();
					   if ((findCount == 0)&&(tagName.equals("Data"))){ 
						   findCount += 1;
					   }
					   break;
					   
				   case XmlPullParser.END_TAG://取得parser的當前事件類型如果是tag結束, 回傳的函式是END_TAG
					    // Each closed Data element becomes one list entry; fields it lacked are
					    // absent keys, so get returns null for them later.
					    if (parser.getName().equals("Data")){ //佇入一組dataList
					       tagName =parser.getName();
					       findCount = 0; //將findCount重設為0, 繼續跑迴圈
					       dataList.add(item); //將item推入陣列
					       item = new HashMap<String, Object>(); //重新新增一個物件到item
					    }
					    break;
					   
				   case XmlPullParser.TEXT: //tag中間的文字內容
					   if (tagName.equals("SiteName")){ //SiteName項目, 並且item內沒有"SiteName"的key
						   // Needed because of how tagName is kept: after <SiteName>A</SiteName>,
						   // the newline text before <County> still sees tagName "SiteName", and
						   // this check keeps "A" instead of the whitespace.
						   if (!item.containsKey("SiteName")){ //去除重複
							   // Values carry a label prefix, and some a trailing "/"; SiteId and
							   // Rainfall24hr are not captured, so these maps cannot feed
							   // updateDBProcess.
							   item.put("SiteName", "測站:"+parser.getText()); //新增key and value in item
						   }
					   }else if (tagName.equals("County")){ //County項目
						   if (!item.containsKey("County")){ //去除重複
							   item.put("County", "縣市:"+parser.getText()+"/"); //新增key and value in item
						   }
					   }else if (tagName.equals("Township")){ //Township項目
						   if (!item.containsKey("Township")){ //去除重複
							   item.put("Township", "鄉鎮:"+parser.getText()+"/"); //新增key and value in item
						   }
					   }else if (tagName.equals("Rainfall10min")){
						   if (!item.containsKey("Rainfall10min")){ //去除重複
							   item.put("Rainfall10min", "十分雨量:"+parser.getText()+"/"); //新增key and value in item
						   }
					   }else if (tagName.equals("Rainfall1hr")){
						   if (!item.containsKey("Rainfall1hr")){ //去除重複
							   item.put("Rainfall1hr", "一小時雨量:"+parser.getText()); //新增key and value in item
						   }
					   }else if (tagName.equals("PublishTime")){
						   if (!item.containsKey("PublishTime")){ //去除重複
							   item.put("PublishTime", "資料時間:"+parser.getText()); //新增key and value in item
						   }
					   }
					   break;
					   
					   default:
						   break;
				   }
			   eventType = parser.next();//解析下一個tag
			  }
			}catch (XmlPullParserException e) {
					e.printStackTrace();
			}catch (IOException e) {
					e.printStackTrace();
			}
		return dataList;
    } 
    
    /**
     * Returns the raw response body stream without checking the HTTP status, so an error page goes
     * to the parser, which may throw XmlPullParserException.
     */
    public InputStream getUrlData(String url) throws URISyntaxException, ClientProtocolException, IOException {
    	DefaultHttpClient client = new DefaultHttpClient(); //http連結
	    HttpGet method = new HttpGet(new URI(url)); //http get物件
	    HttpResponse res = client.execute(method); //執行http連線
	    return res.getEntity().getContent(); //取得http內容
    } 
    
    /**
     * Same walk as parse, but it stores raw text and also captures SiteId and Rainfall24hr, the
     * keys updateDBProcess reads.
     */
    public void parseAndUpdateDB() throws URISyntaxException{ //xml parser
    	String tagName = null;
		ArrayList<HashMap<String, Object>> dataList = 
				new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item = 
				new HashMap<String, Object>();
		try {   
			int findCount = 0; //用來判斷重複tag次數
			XmlPullParserFactory factory =
		    		XmlPullParserFactory.newInstance();
		    XmlPullParser parser = factory.newPullParser(); //製作xml parser
		    
		    Log.i(TAG_LOG_SERVICE,"Getting internet file!!");
		    // InputStreamReader without a charset decodes with the platform default.
		    parser.setInput(new InputStreamReader(getUrlData("http://opendata.epa.gov.tw/ws/Data/RainTenMin/?$orderby=PublishTime%20desc&$skip=0&$top=1000&format=xml")));//使用InputStreamReader方式取得xml內容 
		    int eventType = parser.getEventType();//取得第一行的type
		    
		    while(eventType != XmlPullParser.END_DOCUMENT){//判斷是不是xml的結束行

			   switch (eventType){
				   
				   case XmlPullParser.START_DOCUMENT:
					   break;
					
				   case XmlPullParser.START_TAG://取得parser的當前事件類型如果是tag開始, 回傳的函式是START_TAG
					   tagName =parser.getName();
					   if ((findCount == 0)&&(tagName.equals("Data"))){ 
						   findCount += 1;
					   }
					   break;
					   
				   case XmlPullParser.END_TAG://取得parser的當前事件類型如果是tag結束, 回傳的函式是END_TAG
					    if (parser.getName().equals("Data")){ //佇入一組dataList
					       tagName =parser.getName();
					       findCount = 0; //將findCount重設為0, 繼續跑迴圈
					       dataList.add(item); //將item推入陣列
					       item = new HashMap<String, Object>(); //重新新增一個物件到item
					    }
					    break;
					   
				   case XmlPullParser.TEXT: //tag中間的文字內容
					   // The duplicate checks below keep the first text of each element, for the
					   // same trailing-whitespace reason as in parse.
					   if (tagName.equals("SiteId")){
						   if (!item.containsKey("SiteId")){ //去除重複
							   	item.put("SiteId", parser.getText()); //新增key and value in item
						   }
					   }else if (tagName.equals("SiteName")){ //SiteName項目, 並且item內沒有"SiteName"的key
						   if (!item.containsKey("SiteName")){ //去除重複
							   item.put("SiteName", parser.getText()); //新增key and value in item
						   }
					   }else if (tagName.equals("County")){ //County項目
						   if (!item.containsKey("County")){ //去除重複
							   item.put("County", parser.getText()); //新增key and value in item
						   }
					   }else if (tagName.equals("Township")){ //Township項目
						   if (!item.containsKey("Township")){ //去除重複
							   item.put("Township", parser.getText()); //新增key and value in item
						   }
					   }else if (tagName.equals("Rainfall10min")){
						   if (!item.containsKey("Rainfall10min")){ //去除重複
							   item.put("Rainfall10min", parser.getText()); //新增key and value in item
						   }
					   }else if (tagName.equals("Rainfall1hr")){
						   if (!item.containsKey("Rainfall1hr")){ //去除重複
							   item.put("Rainfall1hr", parser.getText()); //新增key and value in item
						   }
					   }else if (tagName.equals("Rainfall24hr")){
						   if (!item.containsKey("Rainfall24hr")){ //去除重複
							   item.put("Rainfall24hr", parser.getText()); //新增key and value in item
						   }
					   }else if (tagName.equals("PublishTime")){
						   if (!item.containsKey("PublishTime")){ //去除重複
							   item.put("PublishTime", parser.getText()); //新增key and value in item
						   }
					   }
					   break;
					   
					   default:
						   break;
				   }
			   eventType = parser.next();//解析下一個tag
			  }
		   // Reached only if the whole document parsed; any XmlPullParserException or IOException
		   // skips the update, so the table is either untouched or updated from a complete list.
		   updateDBProcess(dataList);
			}catch (XmlPullParserException e) {
					e.printStackTrace();
			}catch (IOException e) {
					e.printStackTrace();
			}
    }
    
    /**
     * Opens its own connection and closes it after all records. It runs on the download thread.
     */
    public void updateDBProcess(ArrayList<HashMap<String, Object>> arrayListData){
		Log.i(TAG_LOG_SERVICE,"Updating DB");
		// The Context choice mirrors DB_RAIN.initDB and depends on which constructor was used.
		if (intClassType == 1) {
			db = actSource.openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null); 
		}else{
			db = srvSrource.openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null); 
		}
		
		// A missing key gives null; for SiteId, String.valueOf turns null into the text "null",
		// which matches no seeded row, so that record changes nothing.
		for(HashMap<String, Object> hashMapItem : arrayListData){ //將dataList內的HashMap資料丟給updateDB()
			
			updateDB((String) hashMapItem.get("SiteId")
					, (String) hashMapItem.get("SiteName")
					, (String) hashMapItem.get("Rainfall10min")
					, (String) hashMapItem.get("Rainfall1hr")
					, (String) hashMapItem.get("Rainfall24hr")
					, (String) hashMapItem.get("PublishTime"));	
		}
		db.close(); //關閉資料庫
		Log.i(TAG_LOG_SERVICE,"Finish update DB");
	}
    
    /**
     * Writes only the two rainfall-and-time columns through the open db field; it must be called
     * between the open and close in updateDBProcess.
     */
    private void updateDB(String SiteId 
    		, String SiteName
    		, String Rainfall10min
			, String Rainfall1hr
			, String Rainfall24hr
			, String PublishTime){		
		// Site name, county, township and coordinates are left as seeded; only the readings and
		// PublishTime change.
		ContentValues cv = new ContentValues();
		cv.put(FROM[6], Rainfall10min);
		cv.put(FROM[7], Rainfall1hr);
		cv.put(FROM[8], Rainfall24hr);
		cv.put(FROM[9], PublishTime);
		// Matches by SiteId and never inserts, so a site absent from the seeded table is skipped,
		// and every row sharing the SiteId gets the same values.
		db.update(TB_NAME, cv, "SiteId= ?", new String[]{String.valueOf(SiteId)});
	} 
}
