/*
 * Copies a parcel field value DTO into a ParcelFieldValue model; the one-argument overload creates
 * the model, and the two-argument one fills an existing instance and returns it.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Response.ParcelFieldValueDTO;
import net.obrilin.inspect.Model.Materialization.ParcelFieldValue;

public class ParcelsFieldsValuesBinding{

    public static ParcelFieldValue DTOtoModel(ParcelFieldValueDTO dto){
        ParcelFieldValue parcelfieldvalue=new ParcelFieldValue();
        return DTOtoModel(dto,parcelfieldvalue);
    }

    public static ParcelFieldValue DTOtoModel(ParcelFieldValueDTO dto,ParcelFieldValue parcelfieldvalue){
        // The server id is stored as databaseId, and the parcel link after it is copied as a bare
        // id.
        parcelfieldvalue.databaseId=dto.id;

        //TODO:faltan relaciones
        parcelfieldvalue.parcel_id=dto.parcel_id;

        parcelfieldvalue.field_name=dto.field_name;
        parcelfieldvalue.field_value=dto.field_value;
        parcelfieldvalue.template_name=dto.template_name;
        parcelfieldvalue.field_type=dto.field_type;


        return parcelfieldvalue;

    }

}
