package evnemex.taiwanrainfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Push registration and mobile-id upload, and the version check, each run by MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationAndVersionTest {
    /**
     * This is the preference file the app writes, so the test both seeds and reads the app's flags
     * through it.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    private StandInServer standIns;

    @Before
    public void startStandIns() throws Exception {
        // No feed rows are needed; only the store record matters here.
        standIns = StandIns.start("evnemex.taiwanrainfall,1.0");
    }

    @After
    public void stopStandIns() {
        standIns.stop();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void registersThenUploadsOverSuccessiveStarts() throws Exception {
        start().findViewById(R.id.SwNotification).performClick();
        // The upload-due flag marks the end of registration.
        StandIns.await(() -> prefs.getBoolean("Tag_Need_Upload_Reg_Id", false));
        String regId = prefs.getString("Tag_Reg_Id", "");
        assertTrue(prefs.getBoolean("Tag_Got_Reg_Id", false));

        start();
        StandIns.await(() -> prefs.getBoolean("Tag_Uploaded", false));
        assertFalse(prefs.getBoolean("Tag_Need_Upload_Reg_Id", true));
        assertEquals(regId, prefs.getString("Tag_Reg_Id", ""));
        // There is exactly one upload; it is accepted and carries the registered id and the fixed
        // service and phone type fields.
        assertEquals(1, standIns.uploads.size());
        Map<String, String> registration = standIns.uploads.get(0);
        assertEquals("true", registration.get("accepted"));
        assertEquals(regId, registration.get("strMobileId"));
        assertEquals("HRAIN", registration.get("strServiceId"));
        assertEquals("ANDROID", registration.get("strPhoneType"));
        // A fresh start after the upload reports 3.
        assertEquals(3, start().updateRegStatus());
    }

    @Test
    public void refusedUploadStaysDueAndSwitchedOffSendsNothing() throws Exception {
        prefs.edit().putBoolean("TagEnableNotification", true).putBoolean("Tag_Need_Upload_Reg_Id", true).commit();
        MainActivity main = start();
        StandIns.await(() -> standIns.uploads.size() == 1);
        assertEquals("false", standIns.uploads.get(0).get("accepted"));
        // The server records the upload before the app handles its reply, so the pause lets that
        // reply settle before the status is read.
        Thread.sleep(200);
        // The status is 2 while an upload is due, and this call sends a second one.
        assertEquals(2, main.updateRegStatus());
        StandIns.await(() -> standIns.uploads.size() == 2);
        Thread.sleep(200);
        // After the second refusal, the upload is still due and nothing is marked as uploaded.
        assertTrue(prefs.getBoolean("Tag_Need_Upload_Reg_Id", false));
        assertFalse(prefs.getBoolean("Tag_Uploaded", false));

        // The click turns the switch off: the status is 0 and no third upload is sent.
        main.findViewById(R.id.SwNotification).performClick();
        assertEquals(0, main.updateRegStatus());
        assertEquals(2, standIns.uploads.size());
    }

    /** Starts the app and waits for its version check to have read the store page. */
    private AlertDialog checkVersion(String storeVersion) throws Exception {
        StandIns.setStore("evnemex.taiwanrainfall," + storeVersion);
        // Removing the key lets the await below detect this start's check rather than an earlier
        // one.
        prefs.edit().remove("TagCurrentVer").commit();
        start();
        StandIns.await(() -> prefs.contains("TagCurrentVer"));
        // The pause and idle give the check time to post and show any dialog.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reset so the next call returns null unless its own check shows a dialog.
        ShadowAlertDialog.reset();
        return dialog;
    }

    @Test
    public void newerVersionAsksUntilSkippedAndInstallOpensTheStore() throws Exception {
        AlertDialog dialog = checkVersion("1.1");
        assertEquals("目前已有更新版程式！版本號碼:1.1", shadowOf(dialog).getTitle().toString());
        // The negative button records 1.1 as skipped. The same version then asks nothing, while
        // 1.2 still asks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.1", prefs.getString("TagAppSkipVer", ""));
        assertNull(checkVersion("1.1"));

        dialog = checkVersion("1.2");
        // The positive button opens the market URI for the package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=evnemex.taiwanrainfall",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Installed 1.9 against store 1.10 still shows a dialog, so the parts compare as numbers
        // (10 > 9), not as text, where "1.10" sorts before "1.9".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("evnemex.taiwanrainfall").versionName = "1.9";
        assertNotNull(checkVersion("1.10"));
    }

    @Test
    public void sameOlderOrMissingStoreVersionAsksNothing() throws Exception {
        assertNull(checkVersion("1.0"));
        assertNull(checkVersion("0.9"));

        // The store record names another package, and doInBackground returns false.
        StandIns.setStore("other.app,1.1");
        assertFalse(new CheckVersion().new CheckVersionAsyncTask(start(), "evnemex.taiwanrainfall", "MyPrefsFile")
                .doInBackground("http://play.google.com/store/apps/details?id=evnemex.taiwanrainfall"));
    }
}
