/*
 * Converts trap inspections between model and request DTO. DTOtoModel parses the string ids, time
 * and flags onto a new or given model, and maps the DTO's x_gps/y_gps onto gps_x/gps_y. modelToDTO
 * formats them back and nests each field value through TrackingTrapInspectionFieldValueBinding.
 * Field values are not read back by DTOtoModel.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import java.util.ArrayList;

import net.obrilin.inspect.Model.DTO.Request.TrackingTrapInspectionDTO;
import net.obrilin.inspect.Model.DTO.Request.TrackingTrapInspectionFieldValueDTO;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspection;
import net.obrilin.inspect.Model.Materialization.TrackingTrapInspectionFieldValue;

public abstract class TrackingTrapInspectionBinding{

    public static TrackingTrapInspection DTOtoModel(TrackingTrapInspectionDTO dto){
        TrackingTrapInspection model=new TrackingTrapInspection();
        return DTOtoModel(dto,model);
    }

    public static TrackingTrapInspection DTOtoModel(TrackingTrapInspectionDTO dto,TrackingTrapInspection model){
        // Only "true", case ignored, maps to true; null, "1" or "yes" become false.
        model.owner_visible=Boolean.valueOf(dto.owner_visible);
        model.notified=Boolean.valueOf(dto.notified);
        model.observations=dto.observations;
        model.gps_y=dto.y_gps;
        model.gps_x=dto.x_gps;
        // Each Long.valueOf throws NumberFormatException on null or non-numeric text, so one bad
        // id aborts the whole conversion.
        model.tracking_trap_id=Long.valueOf(dto.tracking_trap_id);
        model.tracking_trap_template_id=Long.valueOf(dto.tracking_trap_template_id);
        model.technician_id=Long.valueOf(dto.technician_id);
        model.datetime=Long.valueOf(dto.datetime);
        model.name=dto.name;


        return model;
    }

    public static TrackingTrapInspectionDTO modelToDTO(TrackingTrapInspection model, ArrayList<TrackingTrapInspectionFieldValue> values){
        TrackingTrapInspectionDTO dto=new TrackingTrapInspectionDTO();
        dto.datetime=Long.toString(model.datetime);
        dto.name=model.name;
        dto.notified=Boolean.toString(model.notified);
        dto.observations=model.observations;
        dto.owner_visible=Boolean.toString(model.owner_visible);
        dto.technician_id=Long.toString(model.technician_id);
        dto.tracking_trap_id=Long.toString(model.tracking_trap_id);
        dto.tracking_trap_template_id=Long.toString(model.tracking_trap_template_id);
        // Coordinates cross over by name only: model gps_x goes to x_gps, and gps_y goes to y_gps.
        dto.x_gps=model.gps_x;
        dto.y_gps=model.gps_y;

        // Starts empty so that an inspection with no values is sent as []; values keep their input
        // order.
        dto.fields_values=new ArrayList<>();
        for(TrackingTrapInspectionFieldValue value:values){
            TrackingTrapInspectionFieldValueDTO trackingTrapInspectionFieldValueDTO=TrackingTrapInspectionFieldValueBinding.modelToDTO(value);
            dto.fields_values.add(trackingTrapInspectionFieldValueDTO);
        }


        return dto;
    }

}
