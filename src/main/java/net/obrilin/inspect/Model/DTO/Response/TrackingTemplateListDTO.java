/*
 * Response wrapper holding the tracking templates under tracking_templates.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class TrackingTemplateListDTO {
    public ArrayList<TrackingTemplateDTO> tracking_templates;
}
