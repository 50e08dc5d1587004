/*
 * Resource record with its category id and category name, a description and a parent id.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class ResourceDTO {
    public long id;
    public long tasks_resources_catergories_id;
    public String name;
    public String description;
    public long parent_id;
    public String tasks_resources_catergories_name;

}
