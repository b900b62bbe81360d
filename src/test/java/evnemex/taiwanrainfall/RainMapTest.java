/*
 * Tests the rain map from seeded table to markers. openMap creates the home screen, which seeds
 * the hotlist18 table in HotlineDB, overwrites readings given as "SiteId,10-minute,hourly,publish
 * time", taps the map button and builds InitDB from that intent. InitDB in turn starts
 * MapsMarkerActivity. markers lists each marker by reading the Marker tags on the map view's
 * children, and the tests check which stations get a marker, which pin they get, the info window,
 * drag, clear, reset and the screen's buttons.
 */
package evnemex.taiwanrainfall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnemex.util.DateTimeUtil;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rain map: InitDB reads the table and MapsMarkerActivity marks the rainy stations. */
@RunWith(RobolectricTestRunner.class)
public class RainMapTest {
    /**
     * A reading time on today's date, in the form DateTimeUtil gives.
     */
    private final String today = new DateTimeUtil().getTodayString() + " 10:10";

    /** Seeds the table from the home screen, writes the readings, then opens the map from it. */
    private MapsMarkerActivity openMap(String... readings) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SQLiteDatabase db = main.openOrCreateDatabase("HotlineDB", Context.MODE_PRIVATE, null);
        for (String reading : readings) {
            String[] r = reading.split(",");
            // Only rows already seeded for that SiteId change; an unknown id updates nothing.
            db.execSQL("UPDATE hotlist18 SET Rainfall10min = ?, Rainfallhr = ?, PublishTime = ? WHERE SiteId = ?",
                    new Object[] {r[1], r[2], r[3], r[0]});
        }
        db.close();
        main.findViewById(R.id.BtnMap).performClick();
        Intent initDb = shadowOf(main).getNextStartedActivity();
        assertEquals(InitDB.class.getName(), initDb.getComponent().getClassName());
        Robolectric.buildActivity(InitDB.class, initDb).setup();
        // The intent read here is the map screen InitDB started during its setup.
        return Robolectric.buildActivity(MapsMarkerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ViewGroup mapView(MapsMarkerActivity map) {
        // Each child of the map fragment's view carries its Marker as the tag, and an opened info
        // window appears as a child too.
        return (ViewGroup) ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.fmMap)).getView();
    }

    /** Each marker as title, pin and snippet. */
    private static List<String> markers(MapsMarkerActivity map) {
        List<String> markers = new ArrayList<>();
        ViewGroup view = mapView(map);
        for (int i = 0; i < view.getChildCount(); i++) {
            Marker marker = (Marker) view.getChildAt(i).getTag();
            // The pin is given by its drawable's resource name, such as pin_rain_ss.
            String pin = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(marker.getIconResource());
            markers.add(marker.getTitle() + " " + pin + " " + marker.getSnippet());
        }
        return markers;
    }

    @Test
    public void mapMarksEachStationWithRainInTheLastHour() throws Exception {
        // An hourly 12.0 mm gets pin_rain_ss and 45.0 mm gets pin_rain, and the snippet carries
        // both amounts and the reading time.
        MapsMarkerActivity map = openMap("C0A9C0,2.5,12.0," + today, "C0M770,9.5,45.0," + today);
        assertEquals(List.of(
                "天母 pin_rain_ss 十分雨量:2.5mm,一小時雨量:12.0mm\n資料時間:" + today,
                "竹崎 pin_rain 十分雨量:9.5mm,一小時雨量:45.0mm\n資料時間:" + today), markers(map));
        // The header states that only stations with more than 1 mm in the last hour are marked,
        // followed by the data time.
        assertEquals("一小時雨量大於1mm的測站,資料時間:" + today,
                ((TextView) map.findViewById(R.id.tvMarkerDrag)).getText().toString());
    }

    @Test
    public void mapOpensFromATableShorterThanTheStationCount() throws Exception {
        SQLiteDatabase db = Robolectric.buildActivity(MainActivity.class).setup().get()
                .openOrCreateDatabase("HotlineDB", Context.MODE_PRIVATE, null);
        // Leaves just one row, so InitDB has to cope with fewer rows than stations.
        db.execSQL("DELETE FROM hotlist18 WHERE SiteId <> ?", new Object[] {"C0A9C0"});
        db.close();
        MapsMarkerActivity map = openMap("C0A9C0,2.5,12.0," + today);
        assertEquals(List.of("天母 pin_rain_ss 十分雨量:2.5mm,一小時雨量:12.0mm\n資料時間:" + today), markers(map));
    }

    @Test
    public void pinsFollowTheAmountAndOnlyTodayOrYesterdayCount() throws Exception {
        String yesterday = new DateTimeUtil().getYesterdayString() + " 23:50";
        // 天母 at exactly 1.0 mm is not over 1 mm and gets no marker; C0V810 is dropped for its old
        // date while C0C480 counts for yesterday; 4.9 gives pin_rain_sss, 5.0 pin_rain_ss, 25.0
        // pin_rain_s and 40.0 pin_rain.
        MapsMarkerActivity map = openMap("C0A9C0,0.5,1.0," + today, "C0A980,1.0,4.9," + today,
                "C0C480,1.0,5.0," + yesterday, "C0F9A0,1.0,25.0," + today, "C0M770,1.0,40.0," + today,
                "C0V810,9.0,50.0,2000-01-01 10:10");
        List<String> pins = new ArrayList<>();
        for (String marker : markers(map)) {
            pins.add(marker.substring(0, marker.indexOf(" 十分")));
        }
        assertEquals(List.of("社子 pin_rain_sss", "桃園 pin_rain_ss", "中坑 pin_rain_s", "竹崎 pin_rain"), pins);
    }

    @Test
    public void markersWindowsDragsClearResetAndButtons() throws Exception {
        MapsMarkerActivity map = openMap("C0A9C0,2.5,12.0," + today, "C0M770,9.5,45.0," + today);
        ViewGroup view = mapView(map);
        View tianmu = view.getChildAt(0);
        // A marker tap toasts its title and opens its window as child 1, which shows the title and
        // snippet and toasts the title again when tapped.
        tianmu.performClick();
        assertEquals("天母", ShadowToast.getTextOfLatestToast());
        View window = view.getChildAt(1);
        assertEquals("天母", ((TextView) window.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("十分雨量:2.5mm,一小時雨量:12.0mm\n資料時間:" + today,
                ((TextView) window.findViewById(R.id.tvSnippet)).getText().toString());
        ShadowToast.reset();
        window.performClick();
        assertEquals("天母", ShadowToast.getTextOfLatestToast());
        // The window moved the other marker to child 2; a long press on it ends as a drag, which
        // the header reports.
        view.getChildAt(2).performLongClick();
        assertEquals("onMarkerDragEnd", ((TextView) map.findViewById(R.id.tvMarkerDrag)).getText().toString());

        // Clearing removes every marker, and reset redraws both from the same data.
        map.onClearMapClick(null);
        assertEquals(0, markers(map).size());
        map.onResetMapClick(null);
        assertEquals(2, markers(map).size());

        // The download button opens GetDataActivity and the home button opens MainActivity.
        map.findViewById(R.id.IbDownload).performClick();
        assertEquals(GetDataActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        map.findViewById(R.id.IbHomeMap).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }
}
