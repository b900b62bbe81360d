/*
 * Builds the home screen and starts the app's background work. onCreate seeds the rainfall table
 * through DB_RAIN, starts Service_Rain, runs the version check against this package's store page
 * and brings push registration up to date. It then wires each button to its screen and ties the
 * notification switch to a saved flag. Every helper is given the same preferences name, PRES_NAME,
 * and updateRegStatus always rebuilds MobileRegStatus from the flags saved there, so the switch
 * must write its flag before asking for a new status.
 */
package evnemex.taiwanrainfall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.evnemex.data.DB_RAIN;
import com.evnemex.data.Service_Rain;
import com.evnemex.util.PreferenceUsage;

/**
 * The home screen: seeds the rainfall table, starts the background update, the version check and
 * the push registration, and opens each screen.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Preferences file shared by every helper here; the tests read "MyPrefsFile" directly, so both
     * must change together.
     */
    String PRES_NAME = "MyPrefsFile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs on every creation of this screen; RainMapTest writes its readings into the
        // hotlist18 rows after this has seeded them.
        new DB_RAIN(this, PRES_NAME).initDB();
        startService(new Intent(this, Service_Rain.class));
        // CheckVersionAsyncTask is an inner class, so it needs a CheckVersion instance to be
        // created from.
        new CheckVersion().new CheckVersionAsyncTask(this, getPackageName(), PRES_NAME)
                .execute("http://play.google.com/store/apps/details?id=" + getPackageName());
        updateRegStatus();

        openOnClick(R.id.BtnGetData, GetDataActivity.class);
        openOnClick(R.id.BtnMap, InitDB.class);
        openOnClick(R.id.BtnGetDataOnly, GetDataOnly.class);
        openOnClick(R.id.BtnNotification, Notification.class);
        openOnClick(R.id.BtnEditor, Editor.class);

        final PreferenceUsage pu = new PreferenceUsage(this, PRES_NAME);
        Switch swNotification = (Switch) findViewById(R.id.SwNotification);
        // The saved state is restored before the listener is attached, so restoring it neither
        // writes the flag back nor re-registers; with nothing saved, notifications start off.
        swNotification.setChecked(pu.readSingleBoolVar(MobileRegStatus.TAG_ENABLE_NOTIFICATION, false));
        swNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written first because updateRegStatus reads this flag back from preferences.
                pu.writeSingleBoolVar(MobileRegStatus.TAG_ENABLE_NOTIFICATION, isChecked);
                updateRegStatus();
            }
        });
    }

    /**
     * The class is captured as a final parameter so the anonymous listener can start it later with
     * an explicit intent.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    // Registers with the push service or uploads the registration, as far as the saved state
    // says, and gives the state MobileRegStatus reports
    int updateRegStatus() {
        PreferenceUsage pu = new PreferenceUsage(this, PRES_NAME);
        MobileRegStatus regStatus = new MobileRegStatus();
        // Flags with nothing saved read as false, in the order enabled, got id, id, needs upload,
        // uploaded.
        regStatus.classInit(this, PRES_NAME,
                pu.readSingleBoolVar(MobileRegStatus.TAG_ENABLE_NOTIFICATION, false),
                pu.readSingleBoolVar(MobileRegStatus.TAG_GOT_REG_ID, false),
                pu.readSingleStrVar(MobileRegStatus.TAG_REG_ID),
                pu.readSingleBoolVar(MobileRegStatus.TAG_NEED_UPLOAD_REG_ID, false),
                pu.readSingleBoolVar(MobileRegStatus.TAG_UPLOADED, false));
        // Both callers here ignore the returned state.
        return regStatus.updateSataus();
    }
}
