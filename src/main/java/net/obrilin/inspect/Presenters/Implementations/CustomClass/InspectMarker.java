/*
 * Holds a Mapbox marker together with an inspection id. The no-argument constructor leaves them at
 * null and 0.
 */
package net.obrilin.inspect.Presenters.Implementations.CustomClass;

import com.mapbox.mapboxsdk.annotations.Marker;

public class InspectMarker {
    //region Properties
    public Marker marker;
    public long inspection_id;
    //endregion

    //region Ctr
    public InspectMarker(){}

    public InspectMarker(Marker marker, long inspection_id){
        this.marker = marker;
        this.inspection_id = inspection_id;
    }
    //endregion
}
