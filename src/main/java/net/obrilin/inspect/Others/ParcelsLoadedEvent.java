package net.obrilin.inspect.Others;

import java.util.List;

import net.obrilin.inspect.Model.Materialization.Parcel;

/**
 * Used to notify that the parcels were successfully loaded.
 */

public class ParcelsLoadedEvent {
    /**
     * Not set by any constructor, so it is null until filled.
     */
    public List<Parcel> parcelList;
}
