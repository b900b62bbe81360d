// Stand-in of Google Maps' GoogleMap: a plain stand-in of the map renderer. It keeps the markers
// added to it and shows each as a row of the map's view (its pin and title). A tap on a row is a
// marker click, after which the info window from the adapter opens below the row unless the
// listener took the click; a tap on the info window is an info-window click; a long press drags
// the marker (start, drag, end) where it stands.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final LinearLayout view;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    GoogleMap(LinearLayout view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // the stand-in draws no location layer
    }

    public void animateCamera(CameraUpdate update) {
        // the stand-in has no camera: it lists every marker
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView row = new TextView(view.getContext());
        row.setText(marker.getTitle());
        row.setTag(marker);
        row.setCompoundDrawablesWithIntrinsicBounds(marker.getIconResource(), 0, 0, 0);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(v, marker);
                }
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMarkerDragListener != null) {
                    onMarkerDragListener.onMarkerDragStart(marker);
                    onMarkerDragListener.onMarkerDrag(marker);
                    onMarkerDragListener.onMarkerDragEnd(marker);
                }
                return true;
            }
        });
        view.addView(row);
        return marker;
    }

    private void showInfoWindow(View row, final Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.addView(window, view.indexOfChild(row) + 1);
    }

    /** Drops every marker and the open info window. */
    public void clear() {
        view.removeAllViews();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }
}
