/*
 * Tests heavy-rain push notices from delivery to display. deliver sends a message to the
 * manifest's receivers through PhoneHost.broadcast, checks that GcmMessageHandler was started and
 * runs it synchronously. With notices enabled, the title is toasted and saved, a notification
 * opening MainActivity is posted, DBHRain is started to store the notice, and the notices screen
 * lists it. With notices left off, only the toast and the saved title appear. The last test checks
 * the notices screen's list order and the detail shown for a tapped entry.
 */
package evnemex.taiwanrainfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Heavy-rain push notices: receiver, handler, DBHRain and the notices screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Does the push service's part: delivers the message and runs the handler the receiver started. */
    private void deliver(String msgId, String titleBase64, String messageBase64) throws Exception {
        // Cleared so the next started service is this delivery's handler, not a service started
        // earlier, such as by MainActivity's creation.
        shadowOf(app).clearStartedServices();
        PhoneHost.broadcast(app, new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msgid", msgId).putExtra("title", titleBase64).putExtra("message", messageBase64));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmMessageHandler.class, started).create().handleIntent();
        // Runs work the handler posted to the main thread, such as the toast, before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void noticeIsNotifiedStoredAndListed() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The saved flag starts false, so one tap turns notices on through the switch's listener.
        main.findViewById(R.id.SwNotification).performClick();
        // Title and message travel Base64-encoded; the assertions expect the decoded text.
        deliver("CWB-Weather_extremely-rain_201612161010001", "5Zyf55PLUSz5rWB6K2m5oiS",
                "5bZr8A5L0OlF1bAK8Cgy1M5T8wp38F+C6QH080+w60LM");
        assertEquals("土石流警戒", ShadowToast.getTextOfLatestToast());
        // The latest title is kept under Tag_LastMsg_Title in the shared preferences file.
        assertEquals("土石流警戒", app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("Tag_LastMsg_Title", ""));

        android.app.Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("土石流警戒", shadowOf(posted).getContentTitle().toString());
        assertEquals("山區請慎防坍方及落石。", shadowOf(posted).getContentText().toString());
        // Tapping the notification opens the home screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        Intent store = shadowOf(app).getNextStartedActivity();
        // DBHRain is expected to finish during setup, once the notice is stored.
        assertTrue(Robolectric.buildActivity(DBHRain.class, store).setup().get().isFinishing());

        Notification notices = StandIns.open(R.id.BtnNotification);
        ListView list = (ListView) notices.findViewById(R.id.LvHRain);
        assertEquals(1, list.getAdapter().getCount());
        // Detail text is built from the part of the msgid after the last "_", here
        // 201612161010001, then the title and the message.
        assertEquals("訊息代碼:201612161010001\n標題：土石流警戒\n內容：山區請慎防坍方及落石。",
                ((TextView) notices.findViewById(R.id.TvDetail)).getText().toString());
    }

    @Test
    public void withNoticesOffTheTitleIsShownAndKeptOnly() throws Exception {
        // No switch is touched here, so notices stay off by default.
        deliver("CWB-Weather_extremely-rain_201612161020001", "5LuE9baa2P6W1w6U9Fh68Iii5Qjs", "5LuE9baa2P6W1w6U9Fh68Iii5Qjs");
        assertEquals("今日午後雷陣雨", ShadowToast.getTextOfLatestToast());
        assertEquals("今日午後雷陣雨", app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("Tag_LastMsg_Title", ""));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noticesScreenShowsSamplesNewestFirstAndTheTappedNotice() throws Exception {
        Notification first = Robolectric.buildActivity(Notification.class).setup().get();
        // The first opening lists nothing, and its home button finishes the screen.
        assertEquals(0, ((ListView) first.findViewById(R.id.LvHRain)).getAdapter().getCount());
        first.findViewById(R.id.IbHome).performClick();
        assertTrue(first.isFinishing());

        Notification notices = Robolectric.buildActivity(Notification.class).setup().get();
        ListView list = (ListView) notices.findViewById(R.id.LvHRain);
        // The second opening lists two entries, newest first: 201603252320001 before
        // 201603251515001.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((TextView) notices.findViewById(R.id.TvDetail)).getText().toString()
                .startsWith("訊息代碼:201603252320001\n標題：解除大雨特報\n內容："));
        // A null row view is enough; the detail follows the position, here 1.
        list.performItemClick(null, 1, 1);
        assertTrue(((TextView) notices.findViewById(R.id.TvDetail)).getText().toString()
                .startsWith("訊息代碼:201603251515001\n標題：大雨特報\n內容："));
        // Nothing is checked after this click; it only has to run without throwing.
        notices.findViewById(R.id.fab).performClick();
    }
}
