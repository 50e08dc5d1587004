/*
 * Parses a GeoJSON coordinate string into map points off the main thread, after a half-second
 * pause. Back on the main thread, it draws those points as one thin cyan polyline on the given
 * map.
 */
package net.obrilin.inspect.Presenters.Implementations.CustomClass;

import android.graphics.Color;
import android.os.AsyncTask;

import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.Views.DrawMapView;

public class DrawGeoJson extends AsyncTask<Void,Void,List<LatLng>> {

    //region Attributes
    MapboxMap mapboxMap;
    String coordinates;
    DrawMapView mapView;
    Parcel currentParcel;
    //endregion

    //region Ctor
    public DrawGeoJson(MapboxMap mapboxMap, String coordinates, DrawMapView mapView, Parcel parcel){
        this.mapboxMap = mapboxMap;
        this.coordinates = coordinates;
        this.mapView = mapView;
        this.currentParcel = parcel;
    }
    //endregion

    //region Asynctask
    @Override
    protected List<LatLng> doInBackground(Void... params) {
        try {
            // Waits 500 ms before parsing. An interruption only prints its stack trace, and
            // parsing still goes ahead.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<LatLng> pointList = new ArrayList<>();
        pointList = Functions.getPointsFromGeoJSON(coordinates);
        return pointList;
    }

    @Override
    protected void onPostExecute(List<LatLng> coordinates) {
        super.onPostExecute(coordinates);
        // An empty point list draws nothing. A single point still produces a polyline call.
        if (coordinates.size() > 0) {

            // Add it to the map
            PolylineOptions polylineOptions = new PolylineOptions().addAll(coordinates).color(Color.parseColor("#3bb2d0")).width(2);
            // This runs in onPostExecute, so the map is changed on the UI thread.
            mapboxMap.addPolyline(polylineOptions);
        }
    }
    //endregion

}
