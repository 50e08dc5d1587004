/*
 * Loads the inspection points of one tracking template so they can be pinned on a map. The
 * constructor fetches three data sources from DatabaseSingleton. loadInspections looks up the
 * template, removes each marker currently on the map and sets the activity title. It then reads
 * that template's inspections for the technician id kept in the default shared preferences. For
 * every grape row of each inspection it builds a GeoJSON point feature tagged with the
 * inspection's data and collects a LatLng for a bounding box, returning both in an
 * InspectionsResult.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DataSource.TrackingInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionGrapesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTemplateDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingInspection;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrape;
import net.obrilin.inspect.Model.Materialization.TrackingTemplate;
import net.obrilin.inspect.Presenters.Interfaces.IMapTrackingInspectionsPresenter;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.MapTrackingInspectionsActivity;

/**
 * Presenter for MapTrackingInspectionsActivity
 */
public class MapTrackingInspectionsPresenterImpl implements IMapTrackingInspectionsPresenter{

    /**
     * Serves as the context for the data sources and the preferences, and receives the title once
     * a template is found.
     */
    private MapTrackingInspectionsActivity mapTrackingInspectionsActivity;

    //region Data sources
    private TrackingInspectionDataSource trackingInspectionDataSource;
    private TrackingTemplateDataSource trackingTemplateDataSource;
    /**
     * Supplies the grape rows of an inspection; each row yields one map point from its gps_x and
     * gps_y strings.
     */
    private TrackingInspectionGrapesDataSource trackingInspectionGrapesDataSource;
    //endregion

    /**
     * Basic constructor for MapTrackingInspectionsPresenterImpl
     * @param mapTrackingInspectionsActivity Activity
     */
    public MapTrackingInspectionsPresenterImpl(MapTrackingInspectionsActivity mapTrackingInspectionsActivity){
        this.mapTrackingInspectionsActivity = mapTrackingInspectionsActivity;
        // The data sources are filled here, so loadInspections can be called as soon as the
        // presenter exists.
        initDB();
    }

    /**
     * Load the inspections results filter by template
     * @param templateId Database Id of the template
     * @param mapboxMap Map to pin the points
     * @return Features and bounds of the inspections, or null if the template doesn't exist
     */
    @Override
    public InspectionsResult loadInspections(long templateId, MapboxMap mapboxMap){
        // An unknown id returns null rather than an empty result, so callers must check for null;
        // in that case the map and title are left untouched.
        TrackingTemplate trackingTemplate = trackingTemplateDataSource.getTrackingTemplate(templateId);
        if(trackingTemplate != null) {

            // The map is cleared before reading new data, so markers from a previous template do
            // not stay next to the new points.
            List<Marker> allMarkerList = mapboxMap.getMarkers();

            for(Marker m : allMarkerList)
                m.remove();

            mapTrackingInspectionsActivity.setActivityTitle(trackingTemplate.name);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mapTrackingInspectionsActivity);
            // The value is -1 when no technician id has been stored, and it is passed to the query
            // unchanged.
            long technician_id = prefs.getLong("sp_technician_id", -1);

            Cursor cursor = trackingInspectionDataSource.getTrackingInspectionFromTemplateDatabaseId(trackingTemplate.databaseId, technician_id);
            List<LatLng> latLngList = new ArrayList<>();
            List<Feature> markerCoordinates = new ArrayList<>();

            try {
            // A null or empty cursor skips the loop, giving an empty feature list and no bounds.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    TrackingInspection trackingInspection = trackingInspectionDataSource.cursorToTrackingInspection(cursor);

                    // One query per inspection; an inspection without grape rows adds no feature,
                    // and one with three rows adds three.
                    Cursor trackingInspectionGrapesC = trackingInspectionGrapesDataSource.getAllTrackingInspectionGrapesFromInspection(trackingInspection.id);
                    try {
                    if (trackingInspectionGrapesC != null && trackingInspectionGrapesC.moveToFirst()) {
                        do {
                            TrackingInspectionGrape trackingInspectionGrape = trackingInspectionGrapesDataSource.cursorToTrackingInspectionGrape(trackingInspectionGrapesC);

                            // gps_x holds the latitude and gps_y the longitude, and
                            // Position.fromCoordinates takes the longitude first. A value that
                            // does not parse as a double throws NumberFormatException and aborts
                            // the whole load.
                            Position position = Position.fromCoordinates(Double.parseDouble(trackingInspectionGrape.gps_y), Double.parseDouble(trackingInspectionGrape.gps_x));

                            // LatLng takes latitude first, and it is read back from the same
                            // Position, so the bounds and the features use identical points.
                            latLngList.add(new LatLng(position.getLatitude(), position.getLongitude()));

                            Feature feature = Feature.fromGeometry(Point.fromCoordinates(position));
                            // Every feature gets the same icon property; the other properties
                            // point back to the inspection, so several features can share one
                            // tracking_id.
                            feature.addStringProperty("icona", "ic_pin_mine");
                            feature.addStringProperty("tracking_id", String.valueOf(trackingInspection.id));
                            feature.addStringProperty("tracking_template_id", String.valueOf(trackingInspection.tracking_template_id));
                            feature.addStringProperty("title", trackingInspection.name);

                            markerCoordinates.add(feature);
                        } while (trackingInspectionGrapesC.moveToNext());
                    }
                    } finally {
                        // Closing in finally releases the inner cursor even when parsing a
                        // coordinate throws.
                        if (trackingInspectionGrapesC != null) trackingInspectionGrapesC.close();
                    }
                } while (cursor.moveToNext());
            }
            } finally {
                // The outer cursor is likewise closed on both normal exit and exceptions.
                if (cursor != null) cursor.close();
            }

            InspectionsResult inspectionsResult = new InspectionsResult();
            inspectionsResult.featuresList = markerCoordinates;

            // The bounds are built only when at least one point exists, so latLngBounds stays null
            // for a template with no located rows.
            if (latLngList.size() > 0)
                inspectionsResult.latLngBounds = (new LatLngBounds.Builder()).includes(latLngList).build();

            return inspectionsResult;
        }
        else
            return null;
    }

    /**
     * Inits all the data sources
     */
    private void initDB(){
        // All three sources come from DatabaseSingleton with the activity as context.
        trackingInspectionDataSource = DatabaseSingleton.getTrackingInspectionDataSource(mapTrackingInspectionsActivity);
        trackingTemplateDataSource = DatabaseSingleton.getTrackingTemplateDataSource(mapTrackingInspectionsActivity);
        trackingInspectionGrapesDataSource = DatabaseSingleton.getTrackingInspectionGrapesDataSource(mapTrackingInspectionsActivity);
    }

    /**
     * Result from the inspections query
     */
    public class InspectionsResult{
        /**
         * This is never null in a returned result, but it may be empty.
         */
        public List<Feature> featuresList;
        /**
         * This is null when no point was found, so it must be checked before use.
         */
        public LatLngBounds latLngBounds;
    }
}
