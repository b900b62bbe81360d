/*
 * Downloads the latest ten-minute rainfall feed as XML, parses each Data record, and writes its
 * rainfall figures and publish time into matching rows of the local SQLite station table, then
 * closes the screen. onCreate starts two threads: one runs parse, which reads the stream from
 * getUrlData, hands raw records to updateDBProcess and updateDB, and then sets isHttpFinish; the
 * other polls checkHttpFinish every 500 ms to drive a horizontal progress dialog. The flag
 * isHttpFinish and the counter intHttpPercentage link the two threads. Progress rises by one per
 * poll until the download ends, then jumps to 100, and two seconds later the dialog is dismissed
 * and the activity finishes.
 */
package evnemex.taiwanrainfall;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetDataOnly extends AppCompatActivity {
	/**
	 * Created and shown in onCreate, updated through progressBarbHandler, and dismissed by the
	 * polling thread once progress reaches 100.
	 */
	ProgressDialog progressBar;

	// Menu item
	MenuItem itemHelp;
	ListView lvRainfall, lv;
	// Label prefixes for parsed data
	String strTagStation, strTagCounty, strTagTownship;
	String strTag10min, strTag1hr;
	// SQLite Database part
	SQLiteDatabase db;
	Cursor cur;
	static final String DB_NAME = "HotlineDB";
	static final String TB_NAME = "hotlist18";
	static final int MAX = 778;
	/**
	 * Column names of the station table; updateDB writes only indexes 6 to 9, so parsed
	 * Rainfall1hr values land in the column named Rainfallhr.
	 */
	static final String[] FROM = { "SiteId", "SiteName", "County",
			"Township", "TWDLon", "TWDLat", "Rainfall10min", "Rainfallhr",
			"Rainfall24hr", "PublishTime" };
	SimpleCursorAdapter adapter;

	ArrayList<HashMap<String, Object>> arrayListDataFinal;

	String strDataTime;
	// 進度條
	private int progressBarStatus = 0;
	/**
	 * Built when the activity is constructed on the main thread, so runnables posted to it run
	 * there, where the dialog may be touched.
	 */
	private Handler progressBarbHandler = new Handler();
	private long fileSize = 0;
	/**
	 * Simulated progress from 0 to 100 that rises by one per poll rather than tracking bytes
	 * downloaded.
	 */
	int intHttpPercentage = 0;
	/**
	 * Written by the download thread when parse returns and read by the polling thread through
	 * checkHttpFinish.
	 */
	boolean isHttpFinish = false;
	Boolean isInitTurn = true;
	// 選取的縣市
	String strSelectedCounty;
	String arrSiteName[] = new String[MAX];
	String arrPublishTime[] = new String[MAX];
	Boolean boolIsZhCn = false;// Simple Chinese
	Boolean boolIsZh = true;// Traditional Chinese
	Boolean boolIsEn = false;// English
	String strDefaultLang = "zh";
	String strDisplay = "中文";// Default
	String strLangDetail = "zh-TW";

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_data_only);
		Resources res = this.getResources();

		// Update OpenData Data
		String strUpdateOpenDataData = res
				.getString(R.string.ongoing_get_opendata);

		this.itemHelp = (MenuItem) this.findViewById(R.id.itemHelp);

		// Time
		this.strDataTime = res.getString(R.string.data_time);

		// show progressBar
		progressBar = new ProgressDialog(this);
		// The user can dismiss the dialog early; both worker threads keep running regardless.
		progressBar.setCancelable(true);
		progressBar.setMessage(strUpdateOpenDataData);
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.show();
		progressBarStatus = 0;
		fileSize = 0;

		// 進度條
		new Thread(new Runnable() {
			public void run() {
				// Each pass sleeps 500 ms, so while the download is unfinished the value climbs
				// from 0 to 99 in about 50 seconds and then holds there; only a finished download
				// ends the loop.
				while (progressBarStatus < 100) {
					// 檢查下載進度
					progressBarStatus = checkHttpFinish();

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// 更新進度
					progressBarbHandler.post(new Runnable() {
						public void run() {
							progressBar.setProgress(progressBarStatus);
						}
					});
				}

				// 如果進度達100, 就要關閉ProgressDialog元件
				if (progressBarStatus >= 100) {
					// sleep 2秒後再關閉
					try {
						// The two-second pause keeps the full bar visible before the screen
						// closes.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progressBar.dismiss();
					finish();
				}
			}

		}).start();

		// Download opendata and update HotlineDB
		new Thread(new Runnable() {
			public void run() {
				try {
					// The display list returned by parse is discarded here; only its database
					// writes matter to this screen.
					parse();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				// 執行完成
				isHttpFinish = true;
			}
		}).start();
	}

	// 檢查完成
	public int checkHttpFinish() {
		// Example: after 12 polls with no result this returns 12; once the counter reaches 99 it
		// stays there and each further poll queues another toast; once isHttpFinish is true it
		// returns 100 on every call.
		if (isHttpFinish == false) {
			// 若讀取未完成，且進度低於99，則進度設為加1
			if (intHttpPercentage < 99) {
				intHttpPercentage++;
			} else {
				// Internet連不上error, shown from the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								GetDataOnly.this,
								"Sorry!!Internet connection fail, please check your connection or try later!!",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			intHttpPercentage = 100;
		}

		return intHttpPercentage;
	}

	// Access opendata
	public InputStream getUrlData(String url)
			throws URISyntaxException, ClientProtocolException, IOException {

		// DefaultHttpClient
		DefaultHttpClient client = new DefaultHttpClient();
		// use Http GET
		HttpGet method = new HttpGet(new URI(url));

		// Blocks the calling thread until the response arrives, which is why parse is started from
		// a worker thread; the returned stream is left open for the parser to read.
		HttpResponse res = client.execute(method);

		// Return InputStream
		return res.getEntity().getContent();
	}

	/*
	 * Parsing XML data, return ArrayList<HashMap>
	 */
	public ArrayList<HashMap<String, Object>> parse() throws URISyntaxException {
		// Holds display-ready maps whose values carry label prefixes; it is returned to the caller
		// but never saved.
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		// ======================Pure Data List Start======================
		ArrayList<HashMap<String, Object>> arrayList_pure = new ArrayList<HashMap<String, Object>>();
		// Raw values for the same record, kept in step with hashMap and collected into
		// arrayList_pure for the database update.
		HashMap<String, Object> hashMap_pure = new HashMap<String, Object>();
		// ======================Pure Data List End========================

		String tagName = null;// Current tagName
		HashMap<String, Object> hashMap = new HashMap<>();
		int findCount = 0;

		try {
			// Create XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = factory.newPullParser();
			// Http Get
			String strUrl = "http://opendata.epa.gov.tw/ws/Data/RainTenMin/?$orderby=PublishTime%20desc&$skip=0&$top=1000&format=xml";
			// The query asks for at most 1000 records in XML, newest publish time first; the
			// response stream goes straight into the pull parser.
			parser.setInput(new InputStreamReader(getUrlData(strUrl)));

			// Start parsing
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				// tagName keeps the most recent start tag and is not cleared at end tags, so each
				// TEXT event is credited to the last element opened, including whitespace between
				// elements.
				switch (eventType) {
				// Start document
				case XmlPullParser.START_DOCUMENT:
					break;
				// Start tag
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					// $top process
					if (findCount == 0 && tagName.equals("Data")) {
						findCount += 1;
					}

					break;

				// End tag
				case XmlPullParser.END_TAG:

					// Find "Data" tag
					if (parser.getName().equals("Data")) {
						tagName = parser.getName();

						// $top process
						findCount = 0;

						// A record ends at the Data end tag: both maps are stored and replaced
						// with fresh ones, so later text never writes into a saved record.
						arrayList.add(hashMap);
						// ======================Pure Data List Start======================
						arrayList_pure.add(hashMap_pure);
						hashMap_pure = new HashMap<>();
						// ======================Pure Data List End========================
						hashMap = new HashMap<>();
					}
					break;
				// Inside tag
				case XmlPullParser.TEXT:
					// For each tag name

					// 測站ID
					if (tagName.equals("SiteId")
							&& !hashMap.containsKey("SiteId")) {
						// The containsKey guard keeps only the first text seen for each field of a
						// record, so a later whitespace TEXT event under the same tagName cannot
						// overwrite it; continue skips the other checks, and the for update
						// advances the parser.
						hashMap.put("SiteId", parser.getText());
						// ======================Pure Data List Start======================
						hashMap_pure.put("SiteId", parser.getText());
						// ======================Pure Data List End========================
						continue;
					}
					// 測站名稱
					if (tagName.equals("SiteName")
							&& !hashMap.containsKey("SiteName")) {
						hashMap.put("SiteName", this.strTagStation
								+ parser.getText());
						// ======================Pure Data List Start======================
						hashMap_pure.put("SiteName", parser.getText());
						// ======================Pure Data List End========================
						continue;
					}
					// County
					if (tagName.equals("County")
							&& !hashMap.containsKey("County")) {
						hashMap.put("County",
								this.strTagCounty + parser.getText());
						// ======================Pure Data List Start====================
						hashMap_pure.put("County", parser.getText());
						// ======================Pure Data List End======================
						continue;
					}
					// Township
					if (tagName.equals("Township")
							&& !hashMap.containsKey("Township")) {
						hashMap.put("Township",
								this.strTagTownship + parser.getText());
						// ======================Pure Data List Start====================
						hashMap_pure.put("Township", parser.getText());
						// ======================Pure Data List End======================
						continue;
					}
					// Rainfall 10min
					if (tagName.equals("Rainfall10min")
							&& !hashMap.containsKey("Rainfall10min")) {
						hashMap.put("Rainfall10min", this.strTag10min
								+ parser.getText() + "/");
						// ======================Pure Data List Start====================
						hashMap_pure.put("Rainfall10min", parser.getText());
						// ======================Pure Data List End======================
						continue;
					}
					// Rainfall 1hr
					if (tagName.equals("Rainfall1hr")
							&& !hashMap.containsKey("Rainfall1hr")) {
						hashMap.put("Rainfall1hr", this.strTag1hr
								+ parser.getText());
						// ======================Pure Data List Start====================
						hashMap_pure.put("Rainfall1hr", parser.getText());
						// ======================Pure Data List End======================
						continue;
					}
					// Rainfall 24hr, stored only
					if (tagName.equals("Rainfall24hr")
							&& !hashMap_pure.containsKey("Rainfall24hr")) {
						// The 24-hour figure goes only to the raw map, so its duplicate guard
						// checks hashMap_pure instead of hashMap.
						hashMap_pure.put("Rainfall24hr", parser.getText());
						continue;
					}
					// Publish time
					if (tagName.equals("PublishTime")
							&& !hashMap.containsKey("PublishTime")) {
						hashMap.put("PublishTime", this.strDataTime
								+ parser.getText());
						// ======================Pure Data List Start====================
						hashMap_pure.put("PublishTime", parser.getText());
						// ======================Pure Data List End======================
						continue;
					}

				}
			}

			// Update sqlite
			updateDBProcess(arrayList_pure);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	// 更新資料庫處理
	public void updateDBProcess(ArrayList<HashMap<String, Object>> arrayListData) {
		// create database instance
		db = this.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// Update records
		for (Iterator<HashMap<String, Object>> it = arrayListData.iterator(); it
				.hasNext();) {
			// A missing key yields null, which reaches updateDB: a missing rainfall or time field
			// is written as NULL, and a missing SiteId is compared as the text null because of
			// String.valueOf.
			HashMap<String, Object> hashMapItem = it.next();
			// Update record of this station
			updateDB((String) hashMapItem.get("SiteId"),
					(String) hashMapItem.get("SiteName"),
					(String) hashMapItem.get("Rainfall10min"),
					(String) hashMapItem.get("Rainfall1hr"),
					(String) hashMapItem.get("Rainfall24hr"),
					(String) hashMapItem.get("PublishTime"));
		}
		// End for
		db.close();
	}

	/**
	 * Only updates existing rows matched by SiteId; a station missing from the table is never
	 * inserted.
	 */
	private void updateDB(String SiteId, String SiteName, String Rainfall10min,
			String Rainfall1hr, String Rainfall24hr, String UpdateTime) {
		ContentValues cv = new ContentValues();
		cv.put(FROM[6], Rainfall10min);
		cv.put(FROM[7], Rainfall1hr);
		cv.put(FROM[8], Rainfall24hr);
		cv.put(FROM[9], UpdateTime);
		// The argument replaces the single ? placeholder; the returned count of changed rows is
		// ignored, so an unknown station is skipped silently.
		db.update(TB_NAME, cv, "SiteId= ? ", new String[] { String.valueOf(SiteId) });
	}

	// 顯示選單
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Show Menu in Action Bar
		getMenuInflater().inflate(R.menu.menu_get_data, menu);

		// Returning true lets the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Click 設定
		if (id == R.id.action_settings) {
			// The settings click is consumed with no further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
