/*
 * Shows all inspections of one template as map features and opens the one chosen. loadInspections
 * removes the existing markers and reads the template's inspections, either all of them or those
 * filtered by the stored technician id. Each becomes a GeoJSON point Feature carrying ids, a title
 * and an icon name, and the same points are collected for the camera bounds. The caller renders
 * the returned InspectionsResult itself; null means the template id was not found. showInspection
 * resolves an inspection id to its record and starts the detail activity, passing its id and
 * template id.
 */
package net.obrilin.inspect.Presenters.Implementations;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DataSource.InspectionTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.Materialization.InspectionTemplates;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Presenters.Interfaces.IMapInspectionsPresenter;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.MapInspections;
import net.obrilin.inspect.Views.ViewInspectionActivity;

public class MapInspectionsPresenterImpl implements IMapInspectionsPresenter {
    private MapInspections mapInspectionsActivity;
    private InspectionsDataSource inspectionsDataSource;
    private InspectionTemplatesDataSource inspectionTemplatesDataSource;

    public MapInspectionsPresenterImpl(MapInspections mapInspectionsActivity) {
        this.mapInspectionsActivity = mapInspectionsActivity;
        initDB();
    }
    private void initDB() {
        inspectionsDataSource = DatabaseSingleton.getInspectionsDataSource(mapInspectionsActivity);
        inspectionTemplatesDataSource = DatabaseSingleton.getInspectionTemplatesDataSource(mapInspectionsActivity);
    }

    @Override
    public InspectionsResult loadInspections(long inspection_template_id, MapboxMap mapboxMap, boolean myInspections) {
        InspectionsResult inspectionsResult = null;
        InspectionTemplates inspectionTemplate = inspectionTemplatesDataSource.getInspectionTemplate(inspection_template_id);
        if (inspectionTemplate != null) {
            // Markers are removed only once the template is found, so an unknown id leaves the map
            // as it was.
            for (Marker marker : mapboxMap.getMarkers())
                marker.remove();
            mapInspectionsActivity.setActivityTitle(inspectionTemplate.name);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mapInspectionsActivity);
            // -1 is the default when no technician id is stored; the value serves both as the
            // query filter and for choosing each pin's icon below.
            long technicianId = prefs.getLong("sp_technician_id", -1);

            InspectionsDataSource inDS = DatabaseSingleton.getInspectionsDataSource(mapInspectionsActivity);
            Cursor c;
            // With myInspections the query receives the stored technician id; otherwise 0 is
            // passed in its place.
            if (myInspections) {
                c = inDS.getInspectionsFromTemplateDatabaseId(inspectionTemplate.databaseId, technicianId);
            } else {
                c = inDS.getInspectionsFromTemplateDatabaseId(inspectionTemplate.databaseId, 0);
            }

            List<LatLng> listMarkers = new ArrayList<>();
            List<Feature> featureList = new ArrayList<>();
            Feature feature;
            if (c != null && c.moveToFirst()) {
                do {
                    Inspections inspection = inDS.cursorToInspection(c);
                    // Position.fromCoordinates takes longitude first, so x is longitude and y
                    // latitude; the LatLng for the bounds is then rebuilt with latitude first.
                    Position pos = Position.fromCoordinates(Double.parseDouble(inspection.x),
                            Double.parseDouble(inspection.y));
                    listMarkers.add(new LatLng(pos.getLatitude(), pos.getLongitude()));
                    // filling listFeatures
                    feature = Feature.fromGeometry(Point.fromCoordinates(pos));
                    // Ids are stored as string properties, so code reading inspection_id back from
                    // a feature has to parse it into a number.
                    feature.addStringProperty("inspection_id", String.valueOf(inspection.id));
                    feature.addStringProperty("inspection_template_id", String.valueOf(inspection.inspection_template_id));
                    feature.addStringProperty("title", inspection.name);
                    // For example, with a stored id of 7, an inspection whose technician_id is 7
                    // gets "ic_pin_mine" and one with 9 gets "ic_pin_others"; with no stored id
                    // (-1), pins are "others" unless technician_id is also -1.
                    if (inspection.technician_id == technicianId) {
                        feature.addStringProperty("icona", "ic_pin_mine");
                    } else {
                        feature.addStringProperty("icona", "ic_pin_others");
                    }
                    featureList.add(feature);
                } while (c.moveToNext());
            }
            if (c != null)
                c.close();
            // A result is created even when no inspection matched; featuresList is then empty and
            // latLngBounds stays null, because the builder is skipped.
            inspectionsResult = new InspectionsResult();
            inspectionsResult.featuresList = featureList;
            // Definim els limits de la camera del mapa
            if (listMarkers.size()>0)
                inspectionsResult.latLngBounds = new LatLngBounds.Builder().includes(listMarkers).build();
        }
        return inspectionsResult;
    }
    /**
     * Non-static inner class holding both outputs; loadInspections fills its public fields
     * directly.
     */
    public class InspectionsResult {
        public List<Feature> featuresList;
        public LatLngBounds latLngBounds;
    }

    @Override
    public void showInspection(long database_inspection_id) {
        // The lookup uses the inspection's database id; when no record is found, a short toast is
        // shown instead of navigating.
        Inspections inspection = inspectionsDataSource.getInspection(database_inspection_id);
        if (inspection != null) {
            Intent intent = new Intent();
            intent.setClass(mapInspectionsActivity, ViewInspectionActivity.class);
            // The record's own id goes under "inspection_id" and its inspection_template_id under
            // "database_inspection_template_id".
            intent.putExtra("inspection_id", inspection.id);
            intent.putExtra("database_inspection_template_id", inspection.inspection_template_id);
            mapInspectionsActivity.startActivity(intent);
        } else {
            // Error desconegut
            Toast.makeText(mapInspectionsActivity, "Error desconegut", Toast.LENGTH_SHORT).show();
        }
    }
}
