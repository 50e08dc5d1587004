/*
 * Technician identity as sent by the server: id, name, first surname and email.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class TechnicianDTO {
    public long id;
    public String name;
    public String first_surname;
    public String email;
}
