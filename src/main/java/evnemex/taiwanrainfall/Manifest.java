/*
 * Holds one permission name string constant for this package.
 */
package evnemex.taiwanrainfall;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.hmkcode.android.gcm.permission.C2D_MESSAGE";
    }
}
