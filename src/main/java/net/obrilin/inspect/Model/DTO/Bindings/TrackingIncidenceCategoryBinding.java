/*
 * Maps between a TrackingIncidenceCategory model and server DTOs, copying only id and name in each
 * direction; DTOtoModel fills a new or given model, and modelToDTO builds a
 * TrackingTrapCategoryDTO.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Response.TrackingIncidenceCategoryDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapCategoryDTO;
import net.obrilin.inspect.Model.Materialization.TrackingIncidenceCategory;

public abstract class TrackingIncidenceCategoryBinding {
    public static TrackingIncidenceCategory DTOtoModel(TrackingIncidenceCategoryDTO dto){
        TrackingIncidenceCategory model=new TrackingIncidenceCategory();
        return DTOtoModel(dto,model);
    }
    public static TrackingIncidenceCategory DTOtoModel(TrackingIncidenceCategoryDTO dto,TrackingIncidenceCategory model){
        // The server id is kept as databaseId; no other field of a passed-in model is touched, so
        // its other values survive.
        model.databaseId=dto.id;
        model.name=dto.name;


        return model;
    }

    public static TrackingTrapCategoryDTO modelToDTO(TrackingIncidenceCategory model){
        TrackingTrapCategoryDTO dto=new TrackingTrapCategoryDTO();
        dto.id=model.databaseId;
        dto.name=model.name;


        return dto;
    }
}
