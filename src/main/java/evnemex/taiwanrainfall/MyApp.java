package evnemex.taiwanrainfall;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the analytics Tracker that the screens send their events to.
 */
public class MyApp extends Application {
    // Google Analytics tracking id
    static final String TRACKING_ID = "YOUR_TRACKING_ID";
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
    }

    public static Tracker tracker() {
        return tracker;
    }
}
