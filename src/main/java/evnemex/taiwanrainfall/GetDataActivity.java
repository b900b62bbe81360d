/*
 * Shows recent ten-minute rainfall readings, one county at a time. onCreate starts two threads.
 * One downloads and parses an XML feed into a display list and a raw list, writes the raw values
 * into a local SQLite table by site id, then hands the display list to the UI thread. The other
 * polls checkHttpFinish every half second to drive a progress dialog until the download thread
 * sets isHttpFinish. The county spinner re-filters the stored display list through getFiltList,
 * and locale flags set in onCreate decide whether place names are shown as received or translated
 * through parallel string arrays.
 */
package evnemex.taiwanrainfall;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evnemex.data.DB_RAIN;
import com.evnemex.data.OD_RAIN;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetDataActivity extends AppCompatActivity {
	ListView lvRainfall;
	MenuItem itemHelp;
	ImageButton ibHomeHttp, ibShowGis;
	Spinner spCountList;
	String strTagCounty, strTagTownship, strTagStation;
	String strTag10min, strTag1hr, strDataTime;
	String strSelectedCounty;
	/**
	 * Full display list from the last download; it stays null until the download thread's UI
	 * callback sets it, a case getFiltList allows for.
	 */
	ArrayList<HashMap<String, Object>> arrayListDataFinal;
	
	String PRES_NAME 		= "MyPrefsFile";
	DB_RAIN  objDbRain 		= new DB_RAIN(this, PRES_NAME);

	SQLiteDatabase db;
	String  DB_NAME = "HotlineDB", TB_NAME = "hotlist18";
	int 	MAX = 778;
	String 	FROM[] = DB_RAIN.FROM;

	OD_RAIN  objOdRain		= new OD_RAIN(this, PRES_NAME);

	ProgressDialog progressBar;
	private int progressBarStatus = 0; 
	private Handler progressBarbHandler = new Handler();
	private long fileSize = 0;
	/**
	 * Simulated progress: checkHttpFinish raises it by one per poll and forces it to 100 once
	 * isHttpFinish is set.
	 */
	int intHttpPercentage = 0;
	/**
	 * Written by the download thread and read by the polling thread; it becomes true after parse
	 * returns, whether or not the download succeeded.
	 */
	boolean isHttpFinish = false;
	/**
	 * Lets updateDataList skip the first spinner selection callback, which arrives before any data
	 * has been loaded.
	 */
	Boolean isInitTurn = true;
	
	Boolean boolIsZhCn = false;
	Boolean boolIsZh = true;
	Boolean boolIsEn = false;
	String strDefaultLang = "zh";
	String strDisplay = "中文";
	String strLangDetail = "zh-TW";
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_data);
		
	    AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		
		Resources res = getResources();

		String strUpdateOpenDataData = res.getString(R.string.ongoing_get_opendata);
		String strTaipeiCity = res.getString(R.string.taipei_citi);
		
		lvRainfall		= (ListView) findViewById(R.id.LvRainfall);

		itemHelp		= (MenuItem) findViewById(R.id.itemHelp);
		ibHomeHttp 		= (ImageButton) findViewById(R.id.IbHomeHttp);
		ibShowGis 		= (ImageButton) findViewById(R.id.IbShowGis);
		spCountList 	= (Spinner) findViewById(R.id.SpCounty);
		strTagCounty 	= res.getString(R.string.tag_county);
		strTagTownship 	= res.getString(R.string.tag_township);
		strTagStation 	= res.getString(R.string.tag_station);
		strTag10min 	= res.getString(R.string.tag_10minrainfall);
		strTag1hr 		= res.getString(R.string.tag_1hrrainfall);
		strDataTime 	= res.getString(R.string.data_time);
		
        strDefaultLang = Locale.getDefault().getLanguage();
        strDisplay = Locale.getDefault().getDisplayLanguage();
        strLangDetail = Locale.getDefault().getCountry();
 
        boolean boolIsErrorTestPass = true;
        if(!boolIsErrorTestPass){
        	strLangDetail = "zh-TW";
        }
        // Country CN selects translated names; language zh with any other country uses the feed's
        // names unchanged (see parse).
        if(strLangDetail.equals("CN")){
        	boolIsZhCn = true;
        }else{
        	boolIsZhCn = false;
        }
        
        if(strDefaultLang.equals("zh")){
        	boolIsZh = true;
        }else{
        	boolIsZh = false;
        }
        if(strDefaultLang.startsWith("en")){
        	boolIsEn = true;
        }else{
        	boolIsEn = false;
        }
        
		// get county selection
		spCountList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
			{
				strSelectedCounty = (String) spCountList.getSelectedItem();
				updateDataList();
			}
			public void onNothingSelected(AdapterView<?> arg0){
			}
		});
		
		ibShowGis.setOnClickListener(new View.OnClickListener(){	// button map option
			@Override
			public void onClick(View v) {
				// Opens InitDB and finishes this screen, so Back does not return here.
				Intent i = new Intent(getApplicationContext(), InitDB.class);
				startActivity(i);
				finish();
			}
		});	

		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(true);
		progressBar.setMessage(strUpdateOpenDataData);
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100); 
		progressBar.show();
		progressBarStatus = 0;
		fileSize = 0;

		// Default filter until the spinner reports a selection; getFiltList keeps a row only when
		// its County text contains this value.
		strSelectedCounty = strTaipeiCity;
		
		ibHomeHttp.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				Home();
			}
		});			

		new Thread(new Runnable() {
			public void run() {
				// Each pass takes about half a second. With no result, the value climbs from 0 to
				// 99 in 99 passes (about 50 seconds) and stays there until the download thread
				// finishes.
				while (progressBarStatus < 100) {
					// poll the download state every half second
					progressBarStatus = checkHttpFinish();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Updating the progress bar
					progressBarbHandler.post(new Runnable() {
						public void run() {
							progressBar.setProgress(progressBarStatus);
						}
					});
				}
				// Dismiss the progress bar
				if (progressBarStatus >= 100) {
					try {
						// Keeps the full bar visible for two seconds before the dialog closes.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progressBar.dismiss();
				}
			}
		}).start();
		new Thread(new Runnable(){
			public void run() {
				try {
					// Network access and parsing run here, off the UI thread; only the adapter
					// setup is posted back.
					final ArrayList<HashMap<String, Object>> arrayList = parse();
					runOnUiThread(new Runnable() {
						public void run() {
							arrayListDataFinal = arrayList;
							SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), getFiltList(arrayList), R.layout.single_row_rainfall,
									new String[] {"County", "Township", "SiteName", "Rainfall10min", "Rainfall1hr", "PublishTime" },
									new int[] {R.id.TvCounty, R.id.TvTownship, R.id.TvSiteName, R.id.TvRainfall10min, R.id.TvRainfall1hr, R.id.TvDataTime });
							lvRainfall.setAdapter(adapter);
						}
					});
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				// Set after parse returns even when it caught an error, so the progress bar still
				// reaches 100 and closes.
				isHttpFinish = true;
			}
		}).start();
	}
	
	/**
	 * Returns the next progress value. Below 99 it advances by one. At 99 it stays put and shows a
	 * connection-failure toast on each call until the download finishes. Once the download is
	 * finished it returns 100, which ends the polling loop.
	 */
	public int checkHttpFinish() {
		if(!isHttpFinish){
			if(intHttpPercentage < 99){
				intHttpPercentage ++;						    						
			}else{
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(GetDataActivity.this,
								"Sorry!!Internet connection fail, please check your connection or try later!!", Toast.LENGTH_LONG).show();
					}
				});
			}	    	
		}else{
			intHttpPercentage = 100;
		}
		return intHttpPercentage;
	}

	/**
	 * Executes a plain GET and returns the response body as a stream for the XML parser to read.
	 */
	public InputStream getUrlData(String url) throws URISyntaxException,
			ClientProtocolException, IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet method = new HttpGet(new URI(url));
		HttpResponse res = client.execute(method);
		return res.getEntity().getContent();
	}

	/**
	 * Builds two parallel lists with one map per Data element. The display map holds
	 * label-prefixed, possibly translated strings for the list view. The pure map holds the feed's
	 * raw text, plus Rainfall24hr, for the database. On a parser or IO error it stops, skips the
	 * database update and returns the records completed so far.
	 */
	public ArrayList<HashMap<String, Object>> parse() throws URISyntaxException {
		// Name of the most recent start tag, or Data after a record closes; text events are
		// credited to it.
		String tagName = null;
		
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> arrayList_pure = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		HashMap<String, Object> hashMap_pure = new HashMap<String, Object>();

		int findCount = 0;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(getUrlData("http://opendata.epa.gov.tw/ws/Data/RainTenMin/?$orderby=PublishTime%20desc&$skip=0&$top=1000&format=xml")));
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tagName = parser.getName();
						if(findCount == 0 && tagName.equals("Data")){  // first "Data" check, for special value using
							findCount++;							
						}
						break;
					case XmlPullParser.TEXT:
						// The containsKey guards keep only the first text for each field.
						// Whitespace text that follows a closing tag is still reported under the
						// same tagName, and the guards stop it from overwriting the value.
						if (tagName.equals("SiteId") && !hashMap.containsKey("SiteId")) {
							hashMap.put("SiteId", parser.getText());
							hashMap_pure.put("SiteId", parser.getText());
						} else if (tagName.equals("SiteName") && !hashMap.containsKey("SiteName")) {
							// A Chinese-language locale whose country is not CN shows the name as
							// received; every other locale translates it.
							if(!boolIsZhCn && boolIsZh ){  // for zhTW
								hashMap.put("SiteName", strTagStation + parser.getText());
								hashMap_pure.put("SiteName", parser.getText());
							}else{	// for zhCN or anotherLang
								String strXmlSitename = parser.getText();
								String strItemSitename = getLocaleSitename(strXmlSitename);
								hashMap.put("SiteName", strTagStation + strItemSitename);
								hashMap_pure.put("SiteName", parser.getText());
							}
						}else if (tagName.equals("County") && !hashMap.containsKey("County")) {
							if(!boolIsZhCn && boolIsZh ){  // for zhTW
								hashMap.put("County", strTagCounty + parser.getText());
								hashMap_pure.put("County", parser.getText());
							}else{								
								String strXmlCounty = parser.getText();
								String strItemCounty = getLocaleCounty(strXmlCounty);
								hashMap.put("County", strTagCounty + strItemCounty);
								hashMap_pure.put("County", parser.getText());
							}
						}else if (tagName.equals("Township") && !hashMap.containsKey("Township")) {
							if(!boolIsZhCn && boolIsZh ){  // for zhTW
								hashMap.put("Township", strTagTownship + parser.getText());
								hashMap_pure.put("Township", parser.getText());
							}else{
								String strXmlTownship = parser.getText();
								String strItemTownship = getLocaleTownship(strXmlTownship);
								hashMap.put("Township", strTagTownship + strItemTownship);
								hashMap_pure.put("Township", parser.getText());								
							}
						}else if (tagName.equals("Rainfall10min") && !hashMap.containsKey("Rainfall10min")) {
							hashMap.put("Rainfall10min", strTag10min + parser.getText() + "/");
							hashMap_pure.put("Rainfall10min", parser.getText());
						}else if (tagName.equals("Rainfall1hr") && !hashMap.containsKey("Rainfall1hr")) {
							hashMap.put("Rainfall1hr", strTag1hr + parser.getText());
							hashMap_pure.put("Rainfall1hr", parser.getText());
						}else if (tagName.equals("Rainfall24hr") && !hashMap_pure.containsKey("Rainfall24hr")) {
							hashMap_pure.put("Rainfall24hr", parser.getText());
						}else if (tagName.equals("PublishTime") && !hashMap.containsKey("PublishTime")) {
							hashMap.put("PublishTime", strDataTime + parser.getText());
							hashMap_pure.put("PublishTime", parser.getText());
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("Data")) {
							// Resetting tagName to Data stops whitespace after the record from
							// being credited to its last field.
							tagName = parser.getName();
							findCount = 0;
							// A record is stored only when its Data element closes; fresh maps are
							// then started so the stored ones are not changed.
							arrayList.add(hashMap);
							arrayList_pure.add(hashMap_pure);
							hashMap = new HashMap<String, Object>();
							hashMap_pure = new HashMap<String, Object>();
						}
						break;
					default:
						break;
				}
			}
			// Runs on the download thread, before the display list is returned.
			updateDBProcess(arrayList_pure);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	/**
	 * Translates a county name from the feed into the device language by index. The same
	 * CountyList array is read once under the Chinese locale and once under the default locale,
	 * and the entry at the matching position is returned. Only the first 22 entries are searched.
	 * An unmatched name yields an empty string, which the caller still prefixes with the county
	 * label. The order of the two reads matters because the shared resource configuration is
	 * switched between them.
	 */
	public String getLocaleCounty(String strCounty){
		String strReturnCounty = "";
		int intIndex = 0;
		Resources res = getResources();
		Configuration conf = res.getConfiguration();		
		conf.locale = Locale.CHINESE;
		res.updateConfiguration(conf, null);
		String[] arrCountyZh = res.getStringArray(R.array.CountyList);
		conf.locale = Locale.getDefault();
		res.updateConfiguration(conf, null);
		String[] arrCountyLocal = res.getStringArray(R.array.CountyList);
		for(intIndex = 0; intIndex < 22; intIndex++){
			if(strCounty.equals(arrCountyZh[intIndex])){
				strReturnCounty = arrCountyLocal[intIndex];
				break;
			}		
		}
		return strReturnCounty;
	}
	/**
	 * Same index lookup over the Township array, searching the first 328 entries; both locale
	 * versions need at least that many.
	 */
	public String getLocaleTownship(String strTownship){
		String strReturnTownship = "";
		int intIndex = 0;
		Resources res = getResources();
		Configuration conf = res.getConfiguration();		
		conf.locale = Locale.CHINESE;
		res.updateConfiguration(conf, null);
		String[] arrTownshipZh = res.getStringArray(R.array.Township);
		conf.locale = Locale.getDefault();
		res.updateConfiguration(conf, null);
		String[] arrTownshipLocal = res.getStringArray(R.array.Township);
		for(intIndex = 0; intIndex < 328; intIndex++){
			if(strTownship.equals(arrTownshipZh[intIndex])){
				strReturnTownship = arrTownshipLocal[intIndex];
				break;
			}
		}
		return strReturnTownship;
	}
	/**
	 * Same lookup over SiteName, also bounded at 328 entries.
	 */
	public String getLocaleSitename(String strSitename){
		String strReturnSitename = "";
		int intIndex = 0;
		Resources res = getResources();
		Configuration conf = res.getConfiguration();		
		conf.locale = Locale.CHINESE;
		res.updateConfiguration(conf, null);
		String[] arrSitenameZh = res.getStringArray(R.array.SiteName);
		conf.locale = Locale.getDefault();
		res.updateConfiguration(conf, null);
		String[] arrSitenameLocal = res.getStringArray(R.array.SiteName);
		for(intIndex = 0; intIndex < 328; intIndex++){
			if(strSitename.equals(arrSitenameZh[intIndex])){
				strReturnSitename = arrSitenameLocal[intIndex];
				break;
			}
		}
		return strReturnSitename;
	}
	
	/**
	 * Opens the database for the whole batch and closes it afterwards; updateDB relies on the db
	 * field being open.
	 */
	public void updateDBProcess(ArrayList<HashMap<String, Object>> arrayListData){
		 db = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);

		 for(HashMap<String, Object> hashMapItem:arrayListData){
			 updateDB((String) hashMapItem.get("SiteId"),
					 (String) hashMapItem.get("SiteName"),
					 (String) hashMapItem.get("Rainfall10min"),
					 (String) hashMapItem.get("Rainfall1hr"),
					 (String) hashMapItem.get("Rainfall24hr"),
					 (String) hashMapItem.get("PublishTime"));
		 }
	     db.close();
	}
	/**
	 * Changes only rows that already exist for SiteId; for a site with no row, update inserts
	 * nothing and returns zero. The columns come from positions 6 to 9 of DB_RAIN.FROM.
	 */
	private void updateDB(String SiteId, String SiteName, String Rainfall10min, 
			String Rainfall1hr, String Rainfall24hr, String UpdateTime){
		//create a object of ContentValues to put the values 
	    ContentValues cv = new ContentValues();
	    cv.put(FROM[6], Rainfall10min);
	    cv.put(FROM[7], Rainfall1hr);
	    cv.put(FROM[8], Rainfall24hr);
	    cv.put(FROM[9], UpdateTime);
	    //after passing the value, update the values in the table
	    db.update(TB_NAME, cv, "SiteId= ?", new String[] { String.valueOf(SiteId) });		
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_get_data, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	public void updateDataList(){
		// Skips the first call so the initial selection does not rebuild the list before the
		// download has set arrayListDataFinal.
		if (isInitTurn){
			isInitTurn = false;
		}else{
			Toast.makeText( GetDataActivity.this, "Selected County:" + strSelectedCounty, Toast.LENGTH_LONG).show();
			SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), getFiltList(arrayListDataFinal), R.layout.single_row_rainfall,
					new String[] {"County", "Township", "SiteName", "Rainfall10min", "Rainfall1hr", "PublishTime" },
					new int[] {R.id.TvCounty, R.id.TvTownship, R.id.TvSiteName, R.id.TvRainfall10min, R.id.TvRainfall1hr, R.id.TvDataTime });
			lvRainfall.setAdapter(adapter);
		}
	}
	/**
	 * Keeps the rows whose County text contains the selected county. The check uses contains, not
	 * equals, because the display value carries the county label as a prefix, and label plus name
	 * still contains the bare name. Returns an empty list when no data has arrived.
	 */
	public ArrayList<HashMap<String, Object>> getFiltList(ArrayList<HashMap<String, Object>> arrayListData){
		ArrayList<HashMap<String, Object>> filtArrayList = new ArrayList<HashMap<String, Object>>();			
		// data may not be downloaded yet
		if (arrayListData == null) {
			return filtArrayList;
		}
		String strItemCounty;
	    for(HashMap<String, Object> hashMapItem:arrayListData){
	    	strItemCounty = (String) hashMapItem.get("County");
	    	if(strItemCounty.contains(strSelectedCounty)){	    		
	    		filtArrayList.add(hashMapItem);
	    	}
	    }
	    return filtArrayList;
	}

	/**
	 * Goes back to MainActivity and finishes this screen.
	 */
	public void Home(){
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
}
