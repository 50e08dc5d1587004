/*
 * Tracking template with its numeric id, its name and its list of field definitions.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class TrackingTemplateDTO {
    public long tracking_template_id;
    public String name;
    public ArrayList<TrackingTemplateFieldDTO> fields;
}
