/*
 * Copies trap categories between model and DTO in both directions, carrying id as databaseId plus
 * name and description; DTOtoModel fills a new or given model and returns it.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Response.TrackingTrapCategoryDTO;
import net.obrilin.inspect.Model.Materialization.TrackingTrapCategory;

public abstract class TrackingTrapCategoryBinding {
    public static TrackingTrapCategory DTOtoModel(TrackingTrapCategoryDTO dto){
        TrackingTrapCategory model=new TrackingTrapCategory();
        return DTOtoModel(dto,model);
    }

    public static TrackingTrapCategory DTOtoModel(TrackingTrapCategoryDTO dto,TrackingTrapCategory model){
        model.databaseId=dto.id;
        model.name=dto.name;
        model.description=dto.description;

        return model;
    }

    /**
     * Builds a fresh DTO; a round trip through DTOtoModel and back returns the same three values.
     */
    public static TrackingTrapCategoryDTO modelToDTO(TrackingTrapCategory model){
        TrackingTrapCategoryDTO dto=new TrackingTrapCategoryDTO();
        dto.id=model.databaseId;
        dto.name=model.name;
        dto.description=model.description;

        return dto;
    }
}
