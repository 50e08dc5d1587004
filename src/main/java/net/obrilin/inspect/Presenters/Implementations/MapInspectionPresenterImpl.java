/*
 * Shows one inspection on a map. loadInspection looks up the inspection by id, stores it for
 * getInspection and uses its name as the activity title. When the recorded point equals the GPS
 * point it places one combined marker. Otherwise it places separate inspection and GPS markers and
 * has DrawGeoJson draw the parcel outline. Camera bounds are returned only in the two-point case;
 * a missing inspection or matching points give null, which the caller must handle.
 */
package net.obrilin.inspect.Presenters.Implementations;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.DataSource.ParcelsDataSource;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Model.Materialization.Parcel;
import net.obrilin.inspect.Presenters.Implementations.CustomClass.DrawGeoJson;
import net.obrilin.inspect.Presenters.Interfaces.IMapInspectionPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.MapInspection;

public class MapInspectionPresenterImpl implements IMapInspectionPresenter {
    private MapInspection mapInspectionActivity;
    private InspectionsDataSource inspectionsDataSource;
    private ParcelsDataSource parcelsDataSource;
    /**
     * Overwritten by every loadInspection call, null included, so getInspection returns the result
     * of the latest lookup.
     */
    private Inspections currentInspection;
    long inspection_id;
    public MapInspectionPresenterImpl(MapInspection mapInspectionActivity) {
        this.mapInspectionActivity = mapInspectionActivity;
        initDB();
    }

    private void initDB() {
        inspectionsDataSource = DatabaseSingleton.getInspectionsDataSource(mapInspectionActivity);
        parcelsDataSource = DatabaseSingleton.getParcelsDataSource(mapInspectionActivity);
    }

    @Override
    public LatLngBounds loadInspection(long inspection_id, MapboxMap mapboxMap) {
        LatLngBounds latLngBounds = null;
        Inspections inspection = inspectionsDataSource.getInspection(inspection_id);
        currentInspection = inspection;
        // The parcel is found by matching the inspection's parcel_id against parcel database ids,
        // and only when the inspection exists.
        Parcel parcel = inspection != null ? parcelsDataSource.getParcelFromDatabaseId(inspection.parcel_id) : null;
        this.inspection_id = inspection_id;
        if (inspection != null) {
            mapInspectionActivity.setActivityTitle(inspection.name);
            List<LatLng> listMarkers = new ArrayList<>();
            // The stored strings are parsed with y as latitude and x as longitude, because LatLng
            // takes latitude first; a non-numeric value throws NumberFormatException out of this
            // method.
            LatLng inspectionLatLng = new LatLng(Double.parseDouble(inspection.y), Double.parseDouble(inspection.x));
            LatLng gpsLatLng = new LatLng(Double.parseDouble(inspection.y_gps), Double.parseDouble(inspection.x_gps));

            // LatLng equality compares coordinates. For example, x and x_gps both 2.1 and y and
            // y_gps both 41.6 give equal points, which produces a single GPS-inspection marker and
            // no bounds.
            if (inspectionLatLng.equals(gpsLatLng)) {
                mapboxMap.addMarker(new MarkerViewOptions()
                        .position(inspectionLatLng)
                        .title(mapInspectionActivity.getString(R.string.inspection))
                        .icon(IconFactory.getInstance(mapInspectionActivity).fromResource(R.drawable.ic_gps_inspection)));
            } else {
                mapboxMap.addMarker(new MarkerViewOptions()
                        .position(inspectionLatLng)
                        .title(mapInspectionActivity.getString(R.string.inspection))
                        .icon(IconFactory.getInstance(mapInspectionActivity).fromResource(R.drawable.ic_inspection_marker)));

                mapboxMap.addMarker(new MarkerViewOptions()
                        .position(gpsLatLng)
                        .title(mapInspectionActivity.getString(R.string.selectLocation))
                        .icon(IconFactory.getInstance(mapInspectionActivity).fromResource(R.drawable.ic_gps_marker)));

                // Definim els limits de la camera del mapa
                listMarkers.add(inspectionLatLng);
                listMarkers.add(gpsLatLng);
                // The outline is drawn only when there is a parcel with non-empty coordinates;
                // DrawGeoJson receives the map, the map view and the parcel along with them.
                if (parcel != null && parcel.coordinates!= null && !parcel.coordinates.isEmpty()) {
                    DrawGeoJson drawGeoJson = new DrawGeoJson(mapboxMap, parcel.coordinates, mapInspectionActivity.getMapView(), parcel);
                    drawGeoJson.execute();
                }
                // The bounds cover only the two marker points, not the parcel outline.
                latLngBounds = new LatLngBounds.Builder().includes(listMarkers).build();
            }
        }
        return latLngBounds;
    }
    @Override
    public Inspections getInspection() {
        return currentInspection;
    }
}
