/*
 * Test helpers shared by the test classes. start writes a test's feed and store records to
 * temporary CSV files and serves them on port 80; setStore can later rewrite the store file while
 * the server runs. open walks from the home screen to whatever screen a button starts. await pumps
 * the main looper until a condition holds, and the table readers open the app's HotlineDB to read
 * hotlist18.
 */
package evnemex.taiwanrainfall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Test helpers: the stand-in servers with a test's own data, waiting, and the rainfall table. */
final class StandIns {
    /**
     * Feed rows passed to start must follow this column order.
     */
    static final String FEED_HEADER = "SiteId,SiteName,County,Township,Rainfall10min,Rainfall1hr,Rainfall24hr,PublishTime";

    /**
     * Set by each start and rewritten by setStore, so setStore needs start to have run first.
     */
    private static Path storeFile;

    static StandInServer start(String store, String... feedRows) throws IOException {
        Path feed = Files.createTempFile("feed", ".csv");
        // Each row ends in a newline, and UTF-8 keeps the Chinese names intact.
        Files.write(feed, (FEED_HEADER + "\n" + String.join("\n", feedRows) + "\n").getBytes(StandardCharsets.UTF_8));
        storeFile = Files.createTempFile("store", ".csv");
        setStore(store);
        StandInServer server = new StandInServer(80, feed, storeFile);
        server.start();
        return server;
    }

    /** What the store page's stand-in has on record: package,version. */
    static void setStore(String store) throws IOException {
        Files.write(storeFile, ("package,version\n" + store + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the app, taps the home screen's button and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(int button) throws ClassNotFoundException {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // Building the next screen from the started intent passes its extras through.
        Intent next = shadowOf(main).getNextStartedActivity();
        // The cast is unchecked, so the caller's T must match the class that was started.
        Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Runs the main looper until done holds, for at most 20 seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Fails the test after 20 seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the posted callbacks, and the sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The SiteId's row of the rainfall table, or null when there is none. */
    static String row(String siteId) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("HotlineDB", Context.MODE_PRIVATE, null);
        // Rainfallhr holds the one-hour value, and a NULL column joins as the text "null".
        try (Cursor cur = db.rawQuery("SELECT Rainfall10min, Rainfallhr, Rainfall24hr, PublishTime FROM hotlist18 WHERE SiteId = ?",
                new String[] {siteId})) {
            return cur.moveToFirst() ? cur.getString(0) + "|" + cur.getString(1) + "|" + cur.getString(2) + "|" + cur.getString(3) : null;
        } finally {
            // Each call closes its own handle, so none stays open between reads.
            db.close();
        }
    }

    static int rowCount() {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("HotlineDB", Context.MODE_PRIVATE, null);
        try (Cursor cur = db.rawQuery("SELECT SiteId FROM hotlist18", null)) {
            return cur.getCount();
        } finally {
            db.close();
        }
    }
}
