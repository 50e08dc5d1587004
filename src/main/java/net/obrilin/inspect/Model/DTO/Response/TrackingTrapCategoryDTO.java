/*
 * Trap category with a numeric id, a name and a description.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class TrackingTrapCategoryDTO {
    public long id;
    public String name;
    public String description;
}
