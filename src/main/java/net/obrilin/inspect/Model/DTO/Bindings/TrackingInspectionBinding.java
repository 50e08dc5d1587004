/*
 * Converts tracking inspections between model and request DTO, parsing string ids, time and flags
 * into a new or given model, and formatting them back with each grape and its values nested
 * through TrackingInspectionGrapeBinding.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import java.util.ArrayList;

import net.obrilin.inspect.Model.DTO.Request.TrackingInspectionDTO;
import net.obrilin.inspect.Model.Materialization.Others.TrackingInspectionGrapeAndValues;
import net.obrilin.inspect.Model.Materialization.TrackingInspection;

public abstract class TrackingInspectionBinding{

    public static TrackingInspection DTOtoModel(TrackingInspectionDTO dto){
        TrackingInspection model=new TrackingInspection();
        return DTOtoModel(dto,model);
    }

    public static TrackingInspection DTOtoModel(TrackingInspectionDTO dto,TrackingInspection model){
        // Every Long.valueOf here throws NumberFormatException on null or non-numeric text, so one
        // bad field fails the whole conversion.
        model.datetime=Long.valueOf(dto.datetime);
        model.name=dto.name;
        // Only "true", case ignored, gives true; "false", "1" or null give false.
        model.notified=Boolean.valueOf(dto.notified);
        model.owner_visible=Boolean.valueOf(dto.owner_visible);
        model.parcel_id=Long.valueOf(dto.parcel_id);
        model.technician_id=Long.valueOf(dto.technician_id);
        model.tracking_template_id=Long.valueOf(dto.tracking_template_id);

        return model;
    }

    public static TrackingInspectionDTO modelToDTO(TrackingInspection model,ArrayList<TrackingInspectionGrapeAndValues> grapeAndValues){
        TrackingInspectionDTO dto=new TrackingInspectionDTO();
        dto.datetime=Long.toString(model.datetime);
        dto.name=model.name;
        dto.notified=Boolean.toString(model.notified);
        dto.owner_visible=Boolean.toString(model.owner_visible);
        dto.parcel_id=Long.toString(model.parcel_id);
        dto.technician_id=Long.toString(model.technician_id);
        dto.tracking_template_id=Long.toString(model.tracking_template_id);
        // A fresh list means an empty grapeAndValues yields [], and each grape is added in input
        // order.
        dto.grapes=new ArrayList<>();
        for(TrackingInspectionGrapeAndValues grape:grapeAndValues){
            dto.grapes.add(TrackingInspectionGrapeBinding.modelToDTO(grape));
        }

        return dto;
    }

}
