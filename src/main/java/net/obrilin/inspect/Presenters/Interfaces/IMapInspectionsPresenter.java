package net.obrilin.inspect.Presenters.Interfaces;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import net.obrilin.inspect.Presenters.Implementations.MapInspectionsPresenterImpl;

/**
 * Contract for showing the inspections of one item on a map.
 */
public interface IMapInspectionsPresenter {

    /**
     * Result type is nested in the implementation class, so this interface depends on that class;
     * myInspections filters the inspections by the stored technician id.
     */
    MapInspectionsPresenterImpl.InspectionsResult loadInspections(long id, MapboxMap map, boolean myInspections);
    void showInspection(long inspectionId);
}
