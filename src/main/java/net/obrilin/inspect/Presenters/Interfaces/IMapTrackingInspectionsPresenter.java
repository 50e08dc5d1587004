/*
 * Loads tracking inspections for an id onto a MapboxMap; because the result type is nested in
 * MapTrackingInspectionsPresenterImpl, this interface depends on that class.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import net.obrilin.inspect.Presenters.Implementations.MapTrackingInspectionsPresenterImpl;

public interface IMapTrackingInspectionsPresenter {
    MapTrackingInspectionsPresenterImpl.InspectionsResult loadInspections(long id, MapboxMap map);
}
