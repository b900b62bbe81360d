// Stand-in of Google Maps: a camera move for GoogleMap.animateCamera, which the stand-in, having
// no camera, does not keep.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
