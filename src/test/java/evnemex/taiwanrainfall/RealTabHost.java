package evnemex.taiwanrainfall;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration (robolectric.properties): Robolectric's own TabHost shadow keeps the tabs to
 * itself and leaves the TabWidget empty; these shadows let the platform's TabHost run as a phone
 * runs it.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
