/*
 * Converts one trap inspection field value between model and request DTO: the field id is a string
 * in the DTO and a long in the model, and the value is copied unchanged.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Request.TrackingTrapInspectionFieldValueDTO;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspectionFieldValue;

public abstract class TrackingTrapInspectionFieldValueBinding{

    public static TrackingTrapInspectionFieldValue DTOtoModel(TrackingTrapInspectionFieldValueDTO dto){
        TrackingTrapInspectionFieldValue model=new TrackingTrapInspectionFieldValue();
        return DTOtoModel(dto,model);
    }

    public static TrackingTrapInspectionFieldValue DTOtoModel(TrackingTrapInspectionFieldValueDTO dto,TrackingTrapInspectionFieldValue model){
        model.value=dto.value;
        // Parses the id, e.g. "5" to 5; null or non-numeric text throws NumberFormatException.
        model.tracking_trap_templates_field_id=Long.valueOf(dto.field_id);

        return model;
    }

    public static TrackingTrapInspectionFieldValueDTO modelToDTO(TrackingTrapInspectionFieldValue model){
        TrackingTrapInspectionFieldValueDTO dto=new TrackingTrapInspectionFieldValueDTO();
        // Formats the id back, so 5 becomes "5".
        dto.field_id=Long.toString(model.tracking_trap_templates_field_id);
        dto.value=model.value;

        return dto;
    }

}
