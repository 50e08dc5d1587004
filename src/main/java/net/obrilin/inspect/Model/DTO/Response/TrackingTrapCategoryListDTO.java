/*
 * Response wrapper holding the trap categories under tracking_trap_categories.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class TrackingTrapCategoryListDTO {
    public ArrayList<TrackingTrapCategoryDTO> tracking_trap_categories;
}
