/*
 * Converts incidence grade readings between model and request DTO; coordinates copy as they are,
 * while the grade is text in the DTO and a double in the model.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Request.TrackingIncidenceGradeDTO;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceGrades;

public abstract class TrackingIncidenceGradeBinding{


    public static TrackingIncidenceGrades DTOtoModel(TrackingIncidenceGradeDTO dto){
        TrackingIncidenceGrades model=new TrackingIncidenceGrades();
        return DTOtoModel(dto,model);
    }

    public static TrackingIncidenceGrades DTOtoModel(TrackingIncidenceGradeDTO dto,TrackingIncidenceGrades model){
        model.gps_x=dto.gps_x;
        model.gps_y=dto.gps_y;
        // Parsing "3.5" gives 3.5; null throws NullPointerException, and non-numeric text throws
        // NumberFormatException.
        model.grade=Double.valueOf(dto.grade);

        return model;
    }

    public static TrackingIncidenceGradeDTO modelToDTO(TrackingIncidenceGrades model){
        TrackingIncidenceGradeDTO dto=new TrackingIncidenceGradeDTO();
        dto.gps_x=model.gps_x;
        dto.gps_y=model.gps_y;
        // Double.toString keeps a decimal point, so grade 3 is sent as "3.0".
        dto.grade=Double.toString(model.grade);

        return dto;
    }

}
