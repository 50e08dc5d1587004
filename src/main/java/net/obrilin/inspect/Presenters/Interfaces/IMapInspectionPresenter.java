/*
 * loadInspection takes an inspection id and a MapboxMap and returns LatLngBounds, for example to
 * move the map camera; getInspection returns an Inspections object.
 */
package net.obrilin.inspect.Presenters.Interfaces;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import net.obrilin.inspect.Model.Materialization.Inspections;

public interface IMapInspectionPresenter {
    LatLngBounds loadInspection(long inspectionId, MapboxMap map);
    Inspections getInspection();
}
