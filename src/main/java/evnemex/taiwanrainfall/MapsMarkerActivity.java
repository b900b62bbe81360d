/*
 * Shows rainfall stations on a Google map. onCreate copies the station arrays and the data time
 * from the launching Intent and turns each station's latitude and longitude strings into LatLng
 * points. onResume then gets the map once and draws a marker for each station whose one-hour
 * rainfall is above 1 mm, with the icon chosen by rainfall band. A single custom info window shows
 * the station name, its 10-minute and 1-hour amounts and the publish time. All the parallel arrays
 * share the station index i, up to MAX, so they must stay aligned.
 */
package evnemex.taiwanrainfall;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evnemex.data.DB_RAIN;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MapsMarkerActivity extends AppCompatActivity {
	/**
	 * Null until initMap gets it from the fmMap fragment; setUpMap, the markers and the clear and
	 * reset handlers all need it set.
	 */
	private GoogleMap map;

	// Variables for the marker on top of station icon
	private Marker marker_C0M770;

	// Holds position for station
	private LatLng C0M770;

	// Variables for the Drag Marker
	private TextView tvMarkerDrag;

	// 測站選單按鈕
	ImageButton ibHomeMap;
	ImageButton ibDownload;

	// tag 文字用字串
	String strTag10min;
	String strTag1hr;
	String strTagDataTime;

	// 蒐集測站雨量時, 顯示汶字Layout
	TextView txtMsg;

	// db name
	String PRES_NAME = "MyPrefsFile";
	/**
	 * Created while the activity instance is constructed, before onCreate runs; the shown code
	 * reads only its MAX.
	 */
	DB_RAIN obj_db_rain = new DB_RAIN(this, PRES_NAME);

	/**
	 * Station capacity: every loop below walks indices 0 to MAX-1, so each array taken from the
	 * Intent must hold at least MAX entries.
	 */
	int MAX = obj_db_rain.MAX;

	/**
	 * getIntentSource reassigns each of these arrays from the Intent extras, so these initial
	 * allocations are overwritten.
	 */
	String arraySiteId[] = new String[MAX];
	String arraySiteName[] = new String[MAX];
	String arrayCounty[] = new String[MAX];
	String arrayTownship[] = new String[MAX];
	String arrayTWD67Lon[] = new String[MAX];
	String arrayTWD67Lat[] = new String[MAX];
	String arrayRainfall10min[] = new String[MAX];
	String arrayRainfall1hr[] = new String[MAX];
	String arrayRainfall24hr[] = new String[MAX];
	String arrayPublishTime[] = new String[MAX];

	/**
	 * Filled by initPoints; the slot of a station with an empty latitude stays null, and
	 * addMarkersToMap skips that station.
	 */
	LatLng arrayLatLng[] = new LatLng[MAX];

	/**
	 * Overwritten from the strDBPublishTime extra and appended to the banner text in onCreate.
	 */
	String DBPublishTime = "";




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps_marker);

		tvMarkerDrag = (TextView) findViewById(R.id.tvMarkerDrag);

		ibHomeMap = (ImageButton) findViewById(R.id.IbHomeMap);
		ibDownload = (ImageButton) findViewById(R.id.IbDownload);

		// Uses the same view id as tvMarkerDrag, so any marker drag callback replaces the banner
		// text set below.
		txtMsg = (TextView) findViewById(R.id.tvMarkerDrag);

		Resources res = getResources();
		strTag10min = res.getString(R.string.tag_10minrainfall);
		strTag1hr = res.getString(R.string.tag_1hrrainfall);
		strTagDataTime = res.getString(R.string.data_time);
		
		// Must run before initPoints, which reads the latitude and longitude arrays that this call
		// loads.
		getIntentSource();

		initPoints(arrayLatLng);

		// The banner is the tvMarkerDrag string, a comma, the data_time label, then the publish
		// time taken from the Intent.
		String strConnect = getString(R.string.text_tvMarkerDrag)
				+ ","
				+ getString(R.string.data_time) + DBPublishTime;
		txtMsg.setText(strConnect);

		ibHomeMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(getApplicationContext(), MainActivity.class);

				startActivity(i);
				// finish removes the map screen from the back stack, so going back from
				// MainActivity does not return here.
				finish();
			}
		});

		ibDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Starts GetDataActivity to fetch fresh data; this screen then closes, so it is
				// not left behind with the old arrays.
				getNewData();

				finish();
			}
		});

	}

	/**
	 * Sets the station position and converts the station coordinates
	 * into {@link LatLng} points.
	 */
	private void initPoints(LatLng[] arrayLatLng) {

		// Fixed camera target; setUpMap centres the map on the point parsed from these two
		// strings.
		String strlat = "23.5871";
		String strlon = "120.5475";

		C0M770 = new LatLng(
				Double.parseDouble(strlat),
				Double.parseDouble(strlon));

		LatLng tempLatLng;

		for (int i = 0; i < MAX; i++) {

			// An empty latitude marks a station with no position; its arrayLatLng slot is left
			// null.
			if (arrayTWD67Lat[i].length() > 0) {

				// Latitude comes first and longitude second, as LatLng expects; a string that is
				// not a number throws NumberFormatException.
				tempLatLng = new LatLng(Double.parseDouble(arrayTWD67Lat[i]), Double.parseDouble(arrayTWD67Lon[i]));
				arrayLatLng[i] = tempLatLng;

			}

		}

	}

	/**
	 * Copies every station array and the publish time from the launching Intent; a missing extra
	 * leaves that field null.
	 */
	public void getIntentSource() {

		Intent iInput = getIntent();

		arraySiteId = iInput.getStringArrayExtra("arraySiteId");
		arraySiteName = iInput.getStringArrayExtra("arraySiteName");
		arrayCounty = iInput.getStringArrayExtra("arrayCounty");
		arrayTownship = iInput.getStringArrayExtra("arrayTownship");

		arrayTWD67Lon = iInput.getStringArrayExtra("arrayTWDLon");
		arrayTWD67Lat = iInput.getStringArrayExtra("arrayTWDLat");

		arrayRainfall10min = iInput.getStringArrayExtra("arrayRainfall10min");
		arrayRainfall1hr = iInput.getStringArrayExtra("arrayRainfall1hr");
		arrayRainfall24hr = iInput.getStringArrayExtra("arrayRainfall24hr");

		arrayPublishTime = iInput.getStringArrayExtra("arrayPublishTime");

		DBPublishTime = iInput.getStringExtra("strDBPublishTime");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but initMap does work only while map is still null.
		initMap();
	}

	private void initMap() {

		if (map == null) {
			// getMap can return null when the map is not ready; map then stays null and the next
			// onResume tries again.
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fmMap)).getMap();
			if (map != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {

		// Enable MyLocation Layer of Google Map
		map.setMyLocationEnabled(true);

		// Zoom 7 with the fixed C0M770 centre; animateCamera moves the view there smoothly instead
		// of jumping.
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(C0M770) // Sets the center of the map to
				// 120.547500,23.587100
				.zoom(7) // Sets the zoom
				.build(); // Creates a CameraPosition from the builder
		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newCameraPosition(cameraPosition);
		map.animateCamera(cameraUpdate);

		// Markers come from the arrays loaded in onCreate; onResetMapClick calls the same method
		// to draw them again after a clear.
		addMarkersToMap();

		map.setInfoWindowAdapter(new MyInfoWindowAdapter());

		// One listener object handles marker clicks, info-window clicks and marker drags.
		MyMarkerListener myMarkerListener = new MyMarkerListener();
		// Set listeners for marker events.  See the bottom of this class for their behavior.
		map.setOnMarkerClickListener(myMarkerListener);
		map.setOnInfoWindowClickListener(myMarkerListener);
		map.setOnMarkerDragListener(myMarkerListener);

	}

	/**
	 * Parses a yyyy-MM-dd string and returns year, month (1 to 12) and day, in that order.
	 */
	public int[] getDateStrToInt(String strSource) {

		int[] YearMonDate = new int[3];

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		Date dateSource;
		try {

			dateSource = df.parse(strSource);
			c.setTime(dateSource);

		} catch (ParseException e) {
			// When parsing fails, c keeps the current time, so the result is today's year, month
			// and day.
			e.printStackTrace();
		}

		YearMonDate[0] = c.get(Calendar.YEAR);
		// Add 1 because Calendar.MONTH counts January as 0.
		YearMonDate[1] = c.get(Calendar.MONTH)+1;
		YearMonDate[2] = c.get(Calendar.DATE);

		return YearMonDate;
	}

	/**
	 * marker points on the map
	 */
	private void addMarkersToMap() {

		Calendar c = Calendar.getInstance();

		int month = c.get(Calendar.MONTH)+1;
		int date = c.get(Calendar.DATE);

		int tempColorSrc = 0;
		Double rainAmount;
		
		for (int i = 0; i < MAX ; i++) {
			
			// A station with an empty latitude has no LatLng and gets no marker.
			if (!(arrayTWD67Lat[i].length()==0)) {
				
				// The 1-hour figure must parse as a number, and only amounts above 1 mm get a
				// marker.
				rainAmount = Double.parseDouble(arrayRainfall1hr[i]);
				
				if (rainAmount > 1) {
					
					tempColorSrc = 0;
					
					// Bands: above 1 and below 5 gives 0, 5 to below 25 gives 15, 25 to below 40
					// gives 30, and 40 and up gives 40. For example, 12.5 mm gives 15 and the
					// pin_rain_ss icon.
					if (rainAmount < 5) {
						tempColorSrc = 0;
					}else if (rainAmount < 25) {
						tempColorSrc = 15;
					}else if (rainAmount < 40) {
						tempColorSrc = 30;
					}else if (rainAmount >= 40) {
						tempColorSrc = 40;
					}
				
					// The four cases build the same title and snippet and differ only in the
					// drawable; the snippet puts both amounts on one line and the publish time on
					// the next.
					switch (tempColorSrc) {
					case 0:
						map.addMarker(new MarkerOptions()
						.position(arrayLatLng[i])
						.title(arraySiteName[i])
						.snippet(
								strTag10min + arrayRainfall10min[i] + "mm,"
								+ strTag1hr + arrayRainfall1hr[i] + "mm\n"
								+ strTagDataTime + arrayPublishTime[i]
								)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_rain_sss)));
						break;
				
					case 15:
						map.addMarker(new MarkerOptions()
						.position(arrayLatLng[i])
						.title(arraySiteName[i])
						.snippet(
								strTag10min + arrayRainfall10min[i] + "mm,"
								+ strTag1hr + arrayRainfall1hr[i] + "mm\n"
								+ strTagDataTime + arrayPublishTime[i]
								)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_rain_ss)));
						break;
					
					case 30:
						map.addMarker(new MarkerOptions()
						.position(arrayLatLng[i])
						.title(arraySiteName[i])
						.snippet(
								strTag10min + arrayRainfall10min[i] + "mm,"
								+ strTag1hr + arrayRainfall1hr[i] + "mm\n"
								+ strTagDataTime + arrayPublishTime[i]
								)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_rain_s)));
						break;
					case 40:
						map.addMarker(new MarkerOptions()
						.position(arrayLatLng[i])
						.title(arraySiteName[i])
						.snippet(
								strTag10min + arrayRainfall10min[i] + "mm,"
								+ strTag1hr + arrayRainfall1hr[i] + "mm\n"
								+ strTagDataTime + arrayPublishTime[i]
								)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_rain)));
						break;
					}
				}
				
			}
		}
	
	}

	/** Checks that the map is ready, otherwise shows a toast. */
	private boolean isMapReady() {
		if (map == null) {
			Toast.makeText(this, R.string.msg_MapNotReady, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			return true;
		}
	}

	/** Called when the clear button is clicked. */
	public void onClearMapClick(View view) {
		if (!isMapReady()) {

			return;
		}
		// Removes every marker; none come back until onResetMapClick draws them again.
		map.clear();
	}

	/** Called when the reset button is clicked. */
	public void onResetMapClick(View view) {
		if (!isMapReady()) {
			return;
		}
		// Clearing first keeps the markers from being added twice when the arrays are drawn again.
		map.clear();
		addMarkersToMap();
	}

	/** Shows a toast with the given text. */
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Demonstrates customizing the info window and/or its contents.
	 */
	private class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		// Contains an ImageView with id "ivLogo" and
		// two TextViews with id "tvTitle" and "tvSnippet".
		private final View infoWindow = View.inflate(MapsMarkerActivity.this,
				R.layout.custom_info_window, null);

		/**
		 * The one inflated infoWindow is reused for every marker, with its image, title and
		 * snippet overwritten each time. Returning a view here replaces the whole window, so the
		 * map does not use getInfoContents.
		 */
		@Override
		public View getInfoWindow(Marker marker) {

			// 如果 marker 物件等於測站的 marker 物件, 使用測站 icon
			int badge; // 找出正確的 icon
			// Only the marker held in marker_C0M770 gets the station badge; every other marker
			// gets the generic icon.
			if (marker.equals(marker_C0M770))
				badge = R.drawable.station;
			else
				badge = R.drawable.icon;

			ImageView ivLogo = ((ImageView) infoWindow
					.findViewById(R.id.ivLogo));
			ivLogo.setImageResource(badge); // 在 info window 設定 image

			// info window 設定 title
			String title = marker.getTitle();
			TextView tvTitle = ((TextView) infoWindow.findViewById(R.id.tvTitle));
			tvTitle.setText(title);

			// info window 設定 snippet
			String snippet = marker.getSnippet();
			TextView tvSnippet = ((TextView) infoWindow
					.findViewById(R.id.tvSnippet));
			tvSnippet.setText(snippet);

			return infoWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

	/** Listens for marker clicks, info window clicks and marker drags. */
	private class MyMarkerListener implements GoogleMap.OnMarkerClickListener,
			GoogleMap.OnInfoWindowClickListener,
			GoogleMap.OnMarkerDragListener {
		@Override
		public boolean onMarkerClick(Marker marker) {

			showToast(marker.getTitle());

			// Returning false lets the map also run its default click behaviour: it shows the info
			// window and centres on the marker.
			return false;
		}

		/** Called when the marker's info window is clicked. */
		@Override
		public void onInfoWindowClick(Marker marker) {

			// 以 Toast 顯示文字, 內容為被按的 marker 的 文字(getTitle())
			showToast(marker.getTitle());
		}

		// Marker Drag Listener var
		@Override
		public void onMarkerDragStart(Marker marker) {

			// The drag texts go to the same view as the banner and replace it.
			tvMarkerDrag.setText("onMarkerDragStart");

		}

		@Override
		public void onMarkerDragEnd(Marker marker) {

			tvMarkerDrag.setText("onMarkerDragEnd");

		}

		@Override
		public void onMarkerDrag(Marker marker) {

			tvMarkerDrag.setText("onMarkerDrag.  Current Position: "
					+ marker.getPosition());

		}
	}

	public void getNewData() {

		// Only starts GetDataActivity; the download button in onCreate finishes this activity
		// afterwards.
		Intent i = new Intent(this, GetDataActivity.class);

		startActivity(i);
	}



}
