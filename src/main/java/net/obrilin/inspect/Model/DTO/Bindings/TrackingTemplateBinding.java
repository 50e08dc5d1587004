/*
 * Maps a server tracking template DTO into a TrackingTemplate model, new or given, copying its id
 * and name; the reverse direction throws UnsupportedOperationException.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Response.TrackingTemplateDTO;
import net.obrilin.inspect.Model.Materialization.TrackingTemplate;

public abstract class TrackingTemplateBinding{

    public static TrackingTemplate DTOtoModel(TrackingTemplateDTO dto){
        TrackingTemplate model=new TrackingTemplate();
        return DTOtoModel(dto,model);
    }

    public static TrackingTemplate DTOtoModel(TrackingTemplateDTO dto,TrackingTemplate model){
        model.databaseId=dto.tracking_template_id;

        model.name=dto.name;


        return model;
    }

    /**
     * Any call fails at runtime, so callers must not send templates back.
     */
    public static TrackingTemplateDTO modelToDTO(TrackingTemplate model){

        throw new UnsupportedOperationException();
    }
}
