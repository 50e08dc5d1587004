/*
 * Maps a server template field DTO into a TrackingTemplateField model, new or given, taking the
 * owning template id from the caller rather than from the DTO; modelToDTO throws
 * UnsupportedOperationException.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Response.TrackingTemplateFieldDTO;
import net.obrilin.inspect.Model.Materialization.TrackingTemplateField;

public abstract class TrackingTemplateFieldBinding{
    public static TrackingTemplateField DTOtoModel(TrackingTemplateFieldDTO dto,long tracking_template_id){
        TrackingTemplateField model = new TrackingTemplateField();
        return DTOtoModel(dto,tracking_template_id,model);
    }

    public static TrackingTemplateField DTOtoModel(TrackingTemplateFieldDTO dto,long tracking_template_id,TrackingTemplateField model){
        //Copia los datos del DTO al modelo
        model.available_values=dto.available_values;

        model.databaseId=dto.field_id;

        model.name=dto.name;
        model.sort_order=Long.valueOf(dto.sort_order);
        model.type = dto.type;
        // The caller's tracking_template_id is the only link to the parent template, so a wrong
        // argument attaches the field to another template.
        model.tracking_template_id =tracking_template_id;


        return model;
    }
    public static TrackingTemplateFieldDTO modelToDTO(TrackingTemplateField model){

        throw new UnsupportedOperationException();
    }





}
