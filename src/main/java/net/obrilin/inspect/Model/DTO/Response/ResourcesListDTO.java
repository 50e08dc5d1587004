/*
 * Response wrapper holding the list of resources returned by the server.
 */
package net.obrilin.inspect.Model.DTO.Response;

import java.util.List;

public class ResourcesListDTO {
    public List<ResourceDTO> resources;
}
