/*
 * Request payload for a tracking inspection tied to a tracking template. Every scalar, including
 * ids and flags, is a string, and grapes holds the per-point field values.
 */
package net.obrilin.inspect.Model.DTO.Request;

import java.util.ArrayList;

public class TrackingInspectionDTO {

    public String category_id;
    public String datetime;
    public ArrayList<TrackingInspectionGrapeDTO> grapes;
    public String name;
    public String notified;
    public String owner_visible;
    public String parcel_id;
    public String technician_id;
    public String tracking_template_id;

}
