/*
 * Converts incidence inspections between model and request DTO, whose ids, time and flags are
 * strings: DTOtoModel parses them onto a new or given model, and modelToDTO formats them back and
 * nests each grade via TrackingIncidenceGradeBinding.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import java.util.ArrayList;

import net.obrilin.inspect.Model.DTO.Request.TrackingIncidenceInspectionDTO;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceGrades;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceInspection;

public abstract class TrackingIncidenceInspectionBinding{

    public static TrackingIncidenceInspection DTOtoModel(TrackingIncidenceInspectionDTO dto){
        TrackingIncidenceInspection model=new TrackingIncidenceInspection();
        return DTOtoModel(dto,model);
    }

    public static TrackingIncidenceInspection DTOtoModel(TrackingIncidenceInspectionDTO dto,TrackingIncidenceInspection model){
        // Long.valueOf throws NumberFormatException on null or non-numeric text, which aborts the
        // whole mapping.
        model.datetime=Long.valueOf(dto.datetime);
        model.name=dto.name;
        // Boolean.valueOf gives true only for "true" in any case; "1" or null become false.
        model.notified=Boolean.valueOf(dto.notified);
        model.owner_visible=Boolean.valueOf(dto.owner_visible);
        model.parcel_id=Long.valueOf(dto.parcel_id);
        model.category_id=Long.valueOf(dto.category_id);
        model.technician_id=Long.valueOf(dto.technician_id);

        return model;
    }

    public static TrackingIncidenceInspectionDTO modelToDTO(TrackingIncidenceInspection model,ArrayList<TrackingIncidenceGrades> grades){
        TrackingIncidenceInspectionDTO dto=new TrackingIncidenceInspectionDTO();
        dto.datetime=Long.toString(model.datetime);
        dto.name=model.name;
        dto.notified=Boolean.toString(model.notified);
        dto.owner_visible=Boolean.toString(model.owner_visible);
        dto.parcel_id=Long.toString(model.parcel_id);
        dto.category_id=Long.toString(model.category_id);
        dto.technician_id=Long.toString(model.technician_id);
        // A fresh list means an empty grades argument yields [] rather than null.
        dto.grades=new ArrayList<>();
        // Each grade is converted in list order, so the DTO keeps the caller's ordering.
        for(TrackingIncidenceGrades grade:grades){
            dto.grades.add(TrackingIncidenceGradeBinding.modelToDTO(grade));
        }

        return dto;
    }
}
