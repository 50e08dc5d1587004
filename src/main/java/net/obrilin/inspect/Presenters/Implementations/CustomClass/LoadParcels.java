/*
 * Rebuilds the parcel overlay in three stages. First, on the main thread, it removes the old
 * parcel layers and sources. Next, in the background, it reads every stored parcel and turns its
 * GeoJSON coordinates into a polygon feature, an outline feature and a labelled centroid point.
 * Finally, back on the main thread, it adds three sources plus fill, line and text layers, then
 * posts a ParcelsLoadedEvent on the default EventBus. The background and UI steps communicate only
 * through ResultClass. A failure while loading fills its error field, which shows a toast instead
 * of drawing.
 */
package net.obrilin.inspect.Presenters.Implementations.CustomClass;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.geojson.Polygon;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DataSource.ParcelsDataSource;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Others.ParcelsLoadedEvent;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Utils.Views.DrawMapView;

import org.greenrobot.eventbus.EventBus;

public class LoadParcels extends AsyncTask<Void,Void,LoadParcels.ResultClass> {

    //region Attributes
    MapboxMap mapboxMap;
    Activity mapsActivity;
    String coordinates;
    DrawMapView mapView;
    Parcel currentParcel;
    final String PARCELS_POLYGON_LAYER = "parcels-polygon-layer";
    final String PARCELS_POLYGON_SOURCE = "parcels-polygon-source";
    final String PARCELS_LINE_LAYER = "parcels-line-layer";
    final String PARCELS_LINE_SOURCE = "parcels-line-source";
    final String PARCELS_NAME_LAYER = "parcels-name-layer";
    final String PARCELS_NAME_SOURCE = "parcels-name-source";
    final String INSPECTIONS_NAME_LAYER = "parcels-name-layer";
    final String INSPECTIONS_NAME_SOURCE = "parcels-name-source";
    /**
     * These sources are kept as fields after onPostExecute creates them.
     */
    GeoJsonSource parcelsPolygonsSource;
    GeoJsonSource parcelsLineSource;
    GeoJsonSource parcelsNameSource;
    GeoJsonSource inspectionsSource;
    //endregion

    //region Ctor
    public LoadParcels(MapboxMap mapboxMap, DrawMapView mapView, Activity mapsActivity){
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
        this.mapsActivity = mapsActivity;
    }
    //endregion

    //region Asynctask
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Layers are removed before the sources they read from. Clearing the old ids lets a
        // repeated run replace the overlay rather than add the same ids again.
        mapboxMap.removeLayer(PARCELS_POLYGON_LAYER);
        mapboxMap.removeLayer(PARCELS_LINE_LAYER);
        mapboxMap.removeLayer(PARCELS_NAME_LAYER);
        mapboxMap.removeSource(PARCELS_POLYGON_SOURCE);
        mapboxMap.removeSource(PARCELS_LINE_SOURCE);
        mapboxMap.removeSource(PARCELS_NAME_SOURCE);
    }

    @Override
    protected ResultClass doInBackground(Void... params) {
        ParcelsDataSource dataSource = DatabaseSingleton.getParcelsDataSource(mapsActivity);
        Cursor cursor = dataSource.getAllParcels();
        Parcel parcel;

        List<LatLng> pointList = new ArrayList<>();
        List<Feature> featureParcelsList = new ArrayList<Feature>();
        List<Feature> featureParcelsLineList = new ArrayList<Feature>();
        List<Feature> featureParcelsNameList = new ArrayList<Feature>();
        try {
            // A null cursor or an empty table skips the loop, and three empty collections are
            // returned and drawn.
            if (cursor != null && cursor.moveToFirst()) {
                List<Position> positionLinesList;
                do {
                    parcel = dataSource.cursorToParcel(cursor);
                    // Parcels without coordinates are skipped. In a do-while, continue still
                    // evaluates moveToNext, so the loop advances.
                    if (parcel.coordinates==null || parcel.coordinates.isEmpty())
                        continue;
                    List<List<Position>> positionList = new ArrayList<>();
                    List<Position> position = new ArrayList<>();
                    if (parcel.coordinates!=null && !parcel.coordinates.isEmpty()){
                        pointList = Functions.getPointsFromGeoJSON(parcel.coordinates);
                        positionLinesList = new ArrayList<>();
                        List<Double> coordList = new ArrayList<>();
                        for (LatLng latLng : pointList){
                            // Position takes longitude first and latitude second, which is GeoJSON
                            // order.
                            position.add(Position.fromCoordinates(latLng.getLongitude() ,latLng.getLatitude()));
                            Double lat = latLng.getLatitude();
                            Double lng = latLng.getLongitude();
                            // coordList interleaves latitude and longitude. For example, points
                            // (41.7, 0.7) and (41.8, 0.8) give [41.7, 0.7, 41.8, 0.8].
                            coordList.add(lat);
                            coordList.add(lng);
                        }
                        // The parcel's points form the polygon's single outer ring, with no holes.
                        positionList.add(position);

                        Polygon polygon = Polygon.fromCoordinates(positionList);
                        // The outline reuses the same positions as a line string, so the line
                        // layer can draw the border.
                        LineString lineString = LineString.fromCoordinates(position);

                        Feature feature = Feature.fromGeometry(polygon);
                        Feature lineFeature = Feature.fromGeometry(lineString);

                        featureParcelsList.add(feature);
                        featureParcelsLineList.add(lineFeature);

                        // computeCentroid takes a primitive array, so the boxed Doubles are copied
                        // element by element into cDoubleCoordinates.
                        Double[] cCoordinates = new Double[coordList.size()];
                        double[] cDoubleCoordinates = new double[coordList.size()];

                        Double[] coords = coordList.toArray(cCoordinates);

                        for(int i=0; i<coords.length; i++) {
                            cDoubleCoordinates[i] = coords[i];
                        }

                        double[] centroid = Functions.computeCentroid(cDoubleCoordinates);

                        // The centroid comes back in the same latitude-then-longitude order as its
                        // input, so index 1 is passed as longitude and index 0 as latitude.
                        Feature feature1 = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(centroid[1],centroid[0])));
                        // The symbol layer's "{title}" text field reads this property, so each
                        // label shows the parcel name.
                        feature1.addStringProperty("title", parcel.name);
                        feature1.addStringProperty("id", String.valueOf(parcel.databaseId));
                        featureParcelsNameList.add(feature1);
                    }
                } while (cursor.moveToNext());
            }
            // The collections are built even when empty, so the UI step always receives three
            // non-null collections on success.
            FeatureCollection parcelsFeatureCollection = FeatureCollection.fromFeatures(featureParcelsList);
            FeatureCollection parcelsLineFeatureCollection = FeatureCollection.fromFeatures(featureParcelsLineList);
            FeatureCollection parcelsNameFeatureCollection = FeatureCollection.fromFeatures(featureParcelsNameList);
            ResultClass result = new ResultClass();
            result.parcelsFeatureCollection = parcelsFeatureCollection;
            result.parcelsLineFeatureCollection = parcelsLineFeatureCollection;
            result.parcelsNameFeatureCollection = parcelsNameFeatureCollection;
            return result;
        }catch (Exception ex){
            ex.printStackTrace();
            ResultClass result = new ResultClass();
            // Falls back to toString when the exception has no message, so error is never null on
            // this path.
            result.error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            return result;
        } finally {
            // The cursor is closed on both the success and the error path, after the result object
            // is built.
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    protected void onPostExecute(ResultClass result) {
        super.onPostExecute(result);
        // A thrown exception always sets error, so the drawing code is skipped when loading
        // fails.
        if (result.error != null){
            Toast.makeText(mapsActivity, "Error: " + result.error, Toast.LENGTH_LONG).show();
            return;
        }
        // Sources are added before the layers that name them by id.
        parcelsPolygonsSource = new GeoJsonSource(PARCELS_POLYGON_SOURCE, result.parcelsFeatureCollection);
        mapboxMap.addSource(parcelsPolygonsSource);

        parcelsLineSource = new GeoJsonSource(PARCELS_LINE_SOURCE, result.parcelsLineFeatureCollection);
        mapboxMap.addSource(parcelsLineSource);

        GeoJsonOptions geoJsonOptions = new GeoJsonOptions();
        // Clustering is off, so every parcel keeps its own label point.
        geoJsonOptions.withCluster(false);

        parcelsNameSource = new GeoJsonSource(PARCELS_NAME_SOURCE, result.parcelsNameFeatureCollection, geoJsonOptions);
        mapboxMap.addSource(parcelsNameSource);
        // Fill, line and label layers are added in that order, so outlines draw over fills and
        // names draw on top. Fill and line share one colour, with the fill at 30% opacity.
        FillLayer parcelsPolygonLayer = new FillLayer(PARCELS_POLYGON_LAYER, PARCELS_POLYGON_SOURCE);
        parcelsPolygonLayer.setProperties(
                PropertyFactory.fillColor(Color.parseColor("#3388ff")),
                PropertyFactory.fillOpacity(0.3f));
        mapboxMap.addLayer(parcelsPolygonLayer);
        LineLayer parcelsLineLayer = new LineLayer(PARCELS_LINE_LAYER, PARCELS_LINE_SOURCE);
        parcelsLineLayer.setProperties(
                PropertyFactory.lineWidth(3f),
                PropertyFactory.lineColor(Color.parseColor("#3388ff")));
        mapboxMap.addLayer(parcelsLineLayer);
        SymbolLayer parcelsNameLayer = new SymbolLayer(PARCELS_NAME_LAYER, PARCELS_NAME_SOURCE);
        // The wide, blurred white halo keeps the black 12-pt names readable over the tinted fill.
        parcelsNameLayer.setProperties(
                PropertyFactory.textField("{title}"),
                PropertyFactory.textColor("#000000"),
                PropertyFactory.textSize(12f),
                PropertyFactory.textHaloColor(Color.WHITE),
                PropertyFactory.textHaloWidth(15f),
                PropertyFactory.textHaloBlur(5f));

        mapboxMap.addLayer(parcelsNameLayer);

        // Notify that the parcels are loaded
        ParcelsLoadedEvent parcelsLoadedEvent = new ParcelsLoadedEvent();
        // The event is posted with an empty parcel list.
        parcelsLoadedEvent.parcelList = new ArrayList<Parcel>();
        // todo: implement a parcel list or not??
        EventBus.getDefault().post(parcelsLoadedEvent);
    }
    //endregion

    class ResultClass {
        /**
         * On success the three collections are set and error stays null. On failure only error is
         * set.
         */
        FeatureCollection parcelsFeatureCollection;
        FeatureCollection parcelsLineFeatureCollection;
        FeatureCollection parcelsNameFeatureCollection;
        String error;
    }
}
