/*
 * Copies a server parcel DTO into a Parcel model, new or caller-supplied, overwriting its fields
 * and returning it.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Response.ParcelDTO;
import net.obrilin.inspect.Model.Materialization.Parcel;

public class ParcelsBinding{

    public static Parcel DTOtoModel(ParcelDTO dto){
        Parcel parcel=new Parcel();
        return DTOtoModel(dto,parcel);
    }

    public static Parcel DTOtoModel(ParcelDTO dto,Parcel parcel){
        parcel.databaseId=dto.parcel_id;

        //TODO: vincular para obtener el owner de la parcela
        parcel.owner_id=dto.owner.id;

        parcel.sigpac_code=dto.sigpac_code;
        parcel.name=dto.name;
        parcel.custom_id=dto.custom_id;
        parcel.coordinates=dto.coordinates;
        parcel.centroid=dto.centroid;
        // Only a visible value of exactly 1 gives true; 0, 2 or any other number gives false.
        parcel.visible = dto.visible == 1;

        return parcel;

    }

}
