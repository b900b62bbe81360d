package evnemex.taiwanrainfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.evnemex.data.DB_RAIN;
import com.evnemex.data.OD_RAIN;
import com.evnemex.data.Service_Rain;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The rainfall list, update-only and background update jobs, through the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RainfallFeedTest {
    private StandInServer standIns;

    @Before
    public void startFeed() throws Exception {
        // The store record comes first, then the feed rows in FEED_HEADER's order: SiteId, name,
        // county, township, 10-minute, one-hour and 24-hour rainfall, then publish time.
        standIns = StandIns.start("evnemex.taiwanrainfall,1.0",
                "C0A9C0,天母,臺北市,士林區,2.5,12.0,40.5,2026-12-16 10:10",
                "C0C480,桃園,桃園市,桃園區,0.0,0.5,2.0,2026-12-16 10:10",
                "C0A980,社子,臺北市,士林區,0.5,3.0,15.0,2026-12-16 10:00",
                "Z9Z999,無此站,臺北市,士林區,9.0,9.0,9.0,2026-12-16 10:10");
    }

    @After
    public void stopFeed() {
        if (standIns != null) {
            standIns.stop();
        }
    }

    /**
     * Turns each adapter row, a map keyed by the feed's field names, into one "name county
     * one-hour" string, so a whole list compares in one assertEquals. The values carry the app's
     * labels, as in 測站:天母.
     */
    private static List<String> stations(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            names.add(row.get("SiteName") + " " + row.get("County") + " " + row.get("Rainfall1hr"));
        }
        return names;
    }

    @Test
    public void rainfallListShowsTheChosenCountyAndWritesTheTable() throws Exception {
        Activity screen = StandIns.open(R.id.BtnGetData);
        ListView list = (ListView) screen.findViewById(R.id.LvRainfall);
        // ListView's adapter is null until the screen sets one, so the test waits for it before
        // reading rows.
        StandIns.await(() -> list.getAdapter() != null);
        // Only the three Taipei rows are listed, from 12.0 down to 3.0 one-hour rainfall, with
        // Taoyuan left out.
        assertEquals(List.of("測站:天母 縣市:臺北市 一小時雨量:12.0", "測站:無此站 縣市:臺北市 一小時雨量:9.0",
                "測站:社子 縣市:臺北市 一小時雨量:3.0"), stations(list));

        ((Spinner) screen.findViewById(R.id.SpCounty)).setSelection(2);
        // Spinner selection callbacks are posted, so the looper must run before the list changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("測站:桃園 縣市:桃園市 一小時雨量:0.5"), stations(list));

        // Columns run 10-minute, one-hour, 24-hour, time. C0A9C0's feed values 2.5, 12.0 and 40.5
        // land unchanged, and C0A980 keeps its own 10:00 time.
        assertEquals("2.5|12.0|40.5|2026-12-16 10:10", StandIns.row("C0A9C0"));
        assertEquals("0.5|3.0|15.0|2026-12-16 10:00", StandIns.row("C0A980"));

        // getNextStartedActivity hands back the started intents in order: the map button's InitDB,
        // then the home button's MainActivity.
        screen.findViewById(R.id.IbShowGis).performClick();
        assertEquals(InitDB.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.IbHomeHttp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateOnlyWritesTheReadingsAndCloses() throws Exception {
        Activity screen = StandIns.open(R.id.BtnGetDataOnly);
        // The update-only screen finishes itself, so isFinishing marks the end of its update.
        StandIns.await(screen::isFinishing);
        assertEquals("0.0|0.5|2.0|2026-12-16 10:10", StandIns.row("C0C480"));
    }

    @Test
    public void slowDownloadsToastFromTheUiThread() throws Exception {
        GetDataActivity list = StandIns.open(R.id.BtnGetData);
        GetDataOnly updateOnly = StandIns.open(R.id.BtnGetDataOnly);
        // 100 once each screen's progress poller has seen the download finish and stopped, so
        // none is left to toast into later tests
        StandIns.await(() -> list.intHttpPercentage == 100 && updateOnly.intHttpPercentage == 100);
        // Puts both screens back to a download at 99% that is not finished, so checkHttpFinish
        // sees it as still running.
        list.isHttpFinish = updateOnly.isHttpFinish = false;
        list.intHttpPercentage = updateOnly.intHttpPercentage = 99;
        // A single worker thread calls the polls off the main thread, as the screens' own pollers
        // do.
        ExecutorService poller = Executors.newSingleThreadExecutor();
        // The poll returns the percentage it saw, 99, unchanged.
        assertEquals(99, (int) poller.submit(list::checkHttpFinish).get());
        assertEquals(99, (int) poller.submit(updateOnly::checkHttpFinish).get());
        poller.shutdown();
        shadowOf(Looper.getMainLooper()).idle();
        // The two toasts, one per screen, are counted only after the main looper has run.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void backgroundUpdateSeedsOnceThenDownloadsEveryHour() throws Exception {
        // Starts the service with start id 1. After the first simulated hour, the table holds
        // DB_RAIN.MAX rows whose four columns are empty strings, which row joins as "|||".
        Robolectric.buildService(Service_Rain.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertEquals(DB_RAIN.MAX, StandIns.rowCount());
        assertEquals("|||", StandIns.row("C0A9C0"));

        // A second hour starts the download. That download finishes off the main looper, so await
        // polls until C0A9C0 holds the feed's values, and the count stays at MAX.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        StandIns.await(() -> !"|||".equals(StandIns.row("C0A9C0")));
        assertEquals("2.5|12.0|40.5|2026-12-16 10:10", StandIns.row("C0A9C0"));
        assertEquals(DB_RAIN.MAX, StandIns.rowCount());
    }

    @Test
    public void parseGivesTheLabelledList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // parse keeps all four feed rows, Z9Z999 included, in feed order, so index 1 is Taoyuan.
        // County, township and 10-minute values end in a slash.
        ArrayList<HashMap<String, Object>> list = new OD_RAIN(activity, "MyPrefsFile").parse();
        assertEquals(4, list.size());
        assertEquals(Map.of("SiteName", "測站:桃園", "County", "縣市:桃園市/", "Township", "鄉鎮:桃園區/",
                "Rainfall10min", "十分雨量:0.0/", "Rainfall1hr", "一小時雨量:0.5",
                "PublishTime", "資料時間:2026-12-16 10:10"), list.get(1));
    }

    @Test
    public void unseededStationsAndBrokenFeedsChangeNoRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seeds the table so the update has rows to fill. Afterwards Z9Z999 still has no row and
        // the count is unchanged.
        new DB_RAIN(activity, "MyPrefsFile").initDB();
        OD_RAIN odRain = new OD_RAIN(activity, "MyPrefsFile");
        odRain.parseAndUpdateDB();
        assertNull(StandIns.row("Z9Z999"));
        assertEquals(DB_RAIN.MAX, StandIns.rowCount());

        // Nulling the field keeps stopFeed from stopping the server twice, and frees port 80 for a
        // server whose XML is cut off mid-element.
        standIns.stop();
        standIns = null;
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        broken.createContext("/", exchange -> {
            // The cut falls after a complete C0A9C0 entry of 99.0, so the assertion below shows
            // that even the complete part changes nothing.
            byte[] body = "<RainTenMin><Data><SiteId>C0A9C0</SiteId><Rainfall1hr>99.0</Rainfall1hr></Data><Data><Si"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            odRain.parseAndUpdateDB();
        } finally {
            // Stopping in finally frees the port even if the update throws.
            broken.stop(0);
        }
        // C0A9C0 still holds the values from the first update.
        assertEquals("2.5|12.0|40.5|2026-12-16 10:10", StandIns.row("C0A9C0"));
    }
}
