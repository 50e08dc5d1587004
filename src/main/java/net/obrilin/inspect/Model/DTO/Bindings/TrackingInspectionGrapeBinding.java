/*
 * Converts inspection grapes between model and request DTO. DTOtoModel copies coordinates and
 * observations onto a new or given model. Both modelToDTO overloads build the same DTO and nest
 * each value via TrackingInspectionGrapeValueBinding: one takes grape and values separately, and
 * the other unpacks a TrackingInspectionGrapeAndValues, which TrackingInspectionBinding uses.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import java.util.ArrayList;

import net.obrilin.inspect.Model.DTO.Request.TrackingInspectionGrapeDTO;
import net.obrilin.inspect.Model.Materialization.Others.TrackingInspectionGrapeAndValues;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrape;
import net.obrilin.inspect.Model.Materialization.TrackingInspectionGrapeValue;

public abstract class TrackingInspectionGrapeBinding{

    public static TrackingInspectionGrape DTOtoModel(TrackingInspectionGrapeDTO dto){
        TrackingInspectionGrape model=new TrackingInspectionGrape();
        return DTOtoModel(dto,model);
    }

    /**
     * Field values are not mapped back here; only gps_x, gps_y and observations reach the model.
     */
    public static TrackingInspectionGrape DTOtoModel(TrackingInspectionGrapeDTO dto,TrackingInspectionGrape model){
        model.gps_x=dto.gps_x;
        model.gps_y=dto.gps_y;
        model.observations=dto.observations;

        return model;
    }

    public static TrackingInspectionGrapeDTO modelToDTO(TrackingInspectionGrape model, ArrayList<TrackingInspectionGrapeValue> values){
        TrackingInspectionGrapeDTO dto=new TrackingInspectionGrapeDTO();
        dto.observations=model.observations;
        dto.gps_y=model.gps_y;
        dto.gps_x=model.gps_x;
        // Starts empty so that a grape with no values is sent with [] rather than null.
        dto.fields_values=new ArrayList<>();

        for(TrackingInspectionGrapeValue value:values){
            dto.fields_values.add(TrackingInspectionGrapeValueBinding.modelToDTO(value));
        }


        return dto;
    }

    /**
     * Same result as modelToDTO(model, values) with grapeAndValues.grape and .values; both fields
     * must be non-null or this throws.
     */
    public static TrackingInspectionGrapeDTO modelToDTO(TrackingInspectionGrapeAndValues grapeAndValues){
        TrackingInspectionGrape model=grapeAndValues.grape;
        ArrayList<TrackingInspectionGrapeValue> values=grapeAndValues.values;


        TrackingInspectionGrapeDTO dto=new TrackingInspectionGrapeDTO();
        dto.observations=model.observations;
        dto.gps_y=model.gps_y;
        dto.gps_x=model.gps_x;
        dto.fields_values=new ArrayList<>();

        for(TrackingInspectionGrapeValue value:values){
            dto.fields_values.add(TrackingInspectionGrapeValueBinding.modelToDTO(value));
        }



        return dto;
    }
}
