/*
 * Parcel owner record with company identity, contact email and custom id.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class OwnerDTO {
    public long id;
    public String company_nif;
    public String company_name;
    public String email;
    public String custom_id;
}
