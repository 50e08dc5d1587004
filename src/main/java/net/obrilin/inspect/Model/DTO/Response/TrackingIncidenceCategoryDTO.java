/*
 * One incidence category, identified by a numeric id and a display name.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class TrackingIncidenceCategoryDTO {
    public long id;
    public String name;
}
