/*
 * Response wrapper holding the incidence categories under tracking_incidence_categories.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class TrackingIncidenceCategoryListDTO {
    public ArrayList<TrackingIncidenceCategoryDTO> tracking_incidence_categories;
}
