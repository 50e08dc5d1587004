/*
 * Converts traps between the model and the response DTO, whose ids and dates are strings:
 * DTOtoModel parses them onto a new or given model, and modelToDTO writes them back with
 * String.valueOf.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Response.TrackingTrapDTO;
import net.obrilin.inspect.Model.Materialization.TrackingTrap;

public abstract class TrackingTrapBinding{

    public static TrackingTrap DTOtoModel(TrackingTrapDTO dto){
        TrackingTrap model=new TrackingTrap();
        return DTOtoModel(dto,model);
    }

    public static TrackingTrap DTOtoModel(TrackingTrapDTO dto,TrackingTrap model){
        model.databaseId=dto.id;
        // Long.valueOf throws NumberFormatException for null or non-numeric text, so an empty
        // end_date fails the whole trap.
        model.parcel_id=Long.valueOf(dto.parcel_id);
        model.name=dto.name;
        model.emails=dto.emails;
        model.gps_y=dto.gps_y;
        model.gps_x=dto.gps_x;
        model.created_date=Long.valueOf(dto.created_date);
        model.end_date=Long.valueOf(dto.end_date);
        model.tracking_trap_category_id=Long.valueOf(dto.tracking_trap_category_id);

        return model;
    }

    public static TrackingTrapDTO modelToDTO(TrackingTrap model){
        TrackingTrapDTO dto=new TrackingTrapDTO();
        // String.valueOf writes the number in decimal, so category id 7 becomes "7" and parses
        // back to 7 unchanged.
        dto.tracking_trap_category_id=String.valueOf(model.tracking_trap_category_id);
        dto.created_date=String.valueOf(model.created_date);
        dto.end_date=String.valueOf(model.end_date);
        dto.gps_x=model.gps_x;
        dto.gps_y=model.gps_y;
        dto.id=model.databaseId;
        dto.name=model.name;
        dto.emails=model.emails;
        dto.parcel_id=String.valueOf(model.parcel_id);

        return dto;
    }

}
