/*
 * Parcel as returned by the server, with geometry and SIGPAC code as strings, an integer
 * visibility flag, the owner nested, and its custom field values.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.ArrayList;

public class ParcelDTO {
    public long parcel_id;
    public String name;
    public String coordinates;
    public String centroid;
    public String sigpac_code;
    public int visible;
    public OwnerDTO owner;
    public String custom_id;
    public ArrayList<ParcelFieldValueDTO> custom_fields;

    public ParcelDTO(){}

}
