/*
 * Checks that creating the home screen starts the rainfall service and that each button opens its
 * own screen. Each opened screen is also built with the intent it received, and a second start
 * then checks the publish time read back from the seeded table.
 */
package evnemex.taiwanrainfall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evnemex.data.DB_RAIN;
import com.evnemex.data.Service_Rain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen starts the background update and opens each screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service start is recorded during creation, before any tap.
        assertEquals(Service_Rain.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        int[] buttons = {R.id.BtnGetData, R.id.BtnMap, R.id.BtnGetDataOnly, R.id.BtnNotification, R.id.BtnEditor};
        Class<?>[] screens = {GetDataActivity.class, InitDB.class, GetDataOnly.class, Notification.class, Editor.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Building each screen from its real intent checks that it starts without failing.
            Robolectric.buildActivity((Class) screens[i], next).setup();
        }

        // A later start reads the publish time back from the seeded rows, which have none yet.
        Robolectric.buildActivity(MainActivity.class).setup();
        // DB_RAIN keeps the publish time in a static field, so the value read by the second start
        // is visible here.
        assertEquals(main.getString(R.string.data_time), DB_RAIN.DBPublishTime);
    }
}
