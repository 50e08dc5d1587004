/*
 * Converts one grape field value between model and request DTO: the field id is text in the DTO
 * and a long in the model, and the value is copied unchanged.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Request.TrackingInspectionGrapeValueDTO;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrapeValue;

public abstract class TrackingInspectionGrapeValueBinding{

    public static TrackingInspectionGrapeValue DTOtoModel(TrackingInspectionGrapeValueDTO dto){
        TrackingInspectionGrapeValue model=new TrackingInspectionGrapeValue();
        return DTOtoModel(dto,model);
    }

    public static TrackingInspectionGrapeValue DTOtoModel(TrackingInspectionGrapeValueDTO dto,TrackingInspectionGrapeValue model){
        // Parses field_id, e.g. "12" to 12; null or non-numeric text throws NumberFormatException.
        model.tracking_templates_field_id=Long.valueOf(dto.field_id);
        model.value=dto.value;

        return model;
    }

    public static TrackingInspectionGrapeValueDTO modelToDTO(TrackingInspectionGrapeValue model){
        TrackingInspectionGrapeValueDTO dto=new TrackingInspectionGrapeValueDTO();
        // Formats the id back, so 12 becomes "12".
        dto.field_id=Long.toString(model.tracking_templates_field_id);
        dto.value=model.value;

        return dto;
    }

}
