/*
 * The background step picks an inspections cursor for one template and moves it to its first row.
 * The cursor is limited to the technician id saved in default shared preferences, or given 0 as
 * the technician argument. The main-thread step adds a hard-coded one-feature source, two bitmap
 * images and a symbol layer whose icon size is keyed on a boolean "selected" property. The two
 * steps share only the constructor fields. The private perimeter helper builds a regular polygon
 * approximating a circle of a given radius around a point.
 */
package net.obrilin.inspect.Presenters.Implementations.CustomClass;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.Stop;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;

/**
 * Background task that reads the inspections for one template, then adds a one-point symbol
 * source, two marker images and a symbol layer to the map on the main thread.
 */
public class DrawInspections extends AsyncTask<Void,Void,Void> {

    //region Attributes
    long database_inspection_template_id;
    /**
     * The activity supplies the preferences, the database access and the drawable resources.
     */
    Activity mapsActivity;
    MapboxMap mapboxMap;
    /**
     * When true, inspections are filtered by the active technician instead of by 0.
     */
    boolean mine;

    private static final String ICON_ID = "ICON_ID";
    private static final String SOURCE_ID = "SOURCE_ID";
    private static final String LAYER_ID = "LAYER_ID";
    //endregion

    //region Ctor
    public DrawInspections (MapboxMap mapboxMap, boolean mineInspections, long database_inspection_template_id, Activity mapsActivity){
        this.mapboxMap = mapboxMap;
        this.mine = mineInspections;
        this.database_inspection_template_id = database_inspection_template_id;
        this.mapsActivity = mapsActivity;
    }
    //endregion

    //region Asynctask
    @Override
    protected Void doInBackground(Void... params) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mapsActivity);
        // Falls back to -1 when no technician id has been stored yet.
        long active_technician_id = sharedPref.getLong("sp_technician_id",-1);

        InspectionsDataSource inspectionsDataSource = DatabaseSingleton.getInspectionsDataSource(mapsActivity);
        Cursor cursor;
        // Only the technician argument differs between the two branches. The template id is the
        // same in both.
        if(mine){
            cursor = inspectionsDataSource.getInspectionsFromTemplateDatabaseId(database_inspection_template_id,active_technician_id);
        }else{
            cursor = inspectionsDataSource.getInspectionsFromTemplateDatabaseId(database_inspection_template_id,0);
        }

        if (cursor!=null)
            cursor.moveToFirst();

        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        super.onPostExecute(nothing);

        // The map is changed on the main thread; any failure while building the source or layer
        // is logged and swallowed.
        try{
            // Single point feature for the symbol source
            double[] coordinates = new double[] { 41.718276, 0.759939 };
            List<Feature> symbolLayerIconFeatureList = new ArrayList<>();
            Feature single_feature = Feature.fromGeometry(Point.fromCoordinates(coordinates));
            single_feature.addStringProperty("poi", "restaurant-15");
            symbolLayerIconFeatureList.add(single_feature);
            FeatureCollection symbolLayerIconFeatureCollection = FeatureCollection.fromFeatures(symbolLayerIconFeatureList);
            // Add the source to the map
            GeoJsonOptions geoJsonOptions = new GeoJsonOptions();
            // The symbol layer below names this source id, so the source is added to the map
            // before the layer.
            GeoJsonSource geoJsonSourceInspectionsFeatureCollection = new GeoJsonSource("geojson-source", symbolLayerIconFeatureCollection,
                    geoJsonOptions);
            mapboxMap.addSource(geoJsonSourceInspectionsFeatureCollection);

            // Add the marker images to map
            Bitmap myBitmap = BitmapFactory.decodeResource(mapsActivity.getResources(),
                    R.drawable.ic_inspection_mine);
            // The symbol layer refers to these bitmaps by their registered names, so both names
            // must match the strings used in iconImage.
            mapboxMap.addImage("marker_type1", myBitmap);
            myBitmap = BitmapFactory.decodeResource(mapsActivity.getResources(),
                    R.drawable.ic_inspection_other);
            mapboxMap.addImage("marker_type2", myBitmap);

            // Add the symbol layer to map
            SymbolLayer geojsonSourceLayer = new SymbolLayer("layer-id", "geojson-source");
            // The categorical stops map selected=true to icon size 2 and selected=false to icon
            // size 1.
            geojsonSourceLayer.setProperties(
                    PropertyFactory.iconImage("marker_type1"),
                    PropertyFactory.iconSize(
                            // Icon size depends on the feature's "selected" property
                            Function.property("selected", Stops.categorical(
                                    Stop.stop(true, PropertyFactory.iconSize(2f)),
                                    Stop.stop(false, PropertyFactory.iconSize(1f))
                            ))
                    )
            );

            // The layer is added last, after its source and image are registered.
            mapboxMap.addLayer(geojsonSourceLayer);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //endregion

    //region Private Methods
    private PolygonOptions generatePerimeter(LatLng centerCoordinates, double radiusInKilometers, int numberOfSides) {
        // Builds the polygon by stepping around a circle in equal angles and turning a kilometre
        // offset into degrees separately for each axis.
        List<LatLng> positions = new ArrayList<>();
        // A degree of longitude spans about 111.319 km times cos(latitude), and a degree of
        // latitude about 110.574 km. At latitude 60 with a 1 km radius, cos is 0.5, so distanceX
        // is 1/55.66 ≈ 0.01797° and distanceY is 1/110.574 ≈ 0.00904°.
        double distanceX = radiusInKilometers / (111.319 * Math.cos(centerCoordinates.getLatitude() * Math.PI / 180));
        double distanceY = radiusInKilometers / 110.574;

        // With numberOfSides 4 the slice is π/2, giving vertices to the east, north, west and
        // south. With 0 sides the slice is infinite, the loop never runs, and an empty polygon is
        // returned.
        double slice = (2 * Math.PI) / numberOfSides;

        double theta;
        double y;
        double x;
        LatLng position;
        for (int i = 0; i < numberOfSides; ++i) {
            theta = i * slice;
            x = distanceX * Math.cos(theta);
            y = distanceY * Math.sin(theta);

            // The sine offset goes to latitude and the cosine offset to longitude, so theta 0 is
            // due east of the centre.
            position = new LatLng(centerCoordinates.getLatitude() + y,
                    centerCoordinates.getLongitude() + x);
            positions.add(position);
        }
        // The vertex ring is passed as built, filled blue at 40% opacity.
        return new PolygonOptions()
                .addAll(positions)
                .fillColor(Color.BLUE)
                .alpha(0.4f);
    }
    //endregion

}
