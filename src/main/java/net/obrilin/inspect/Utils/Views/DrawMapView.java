package net.obrilin.inspect.Utils.Views;

import android.content.Context;
import android.util.AttributeSet;

import com.mapbox.mapboxsdk.maps.MapView;

/**
 * The map view of the app's map screens, inflated from their layouts under the id mapView; the
 * map itself is reached through getMapAsync like any MapView.
 */
public class DrawMapView extends MapView {

    public DrawMapView(Context context) {
        super(context);
    }

    public DrawMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
