package evnemex.taiwanrainfall;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host configuration (robolectric.properties): this phone has Google Play services, whose
 * presence the served library checks (in its class zze) before a GoogleApiClient connects.
 */
@Implements(className = "com.google.android.gms.common.zze", isInAndroidSdk = false)
public class PlayServicesInstalled {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
