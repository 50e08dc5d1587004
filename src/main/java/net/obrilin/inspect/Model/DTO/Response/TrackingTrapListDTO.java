/*
 * Response wrapper holding the traps under tracking_traps.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class TrackingTrapListDTO {
    public ArrayList<TrackingTrapDTO> tracking_traps;
}
