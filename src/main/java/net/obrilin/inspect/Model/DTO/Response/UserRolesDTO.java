/*
 * Role ids as an int array, together with a worker id.
 */
package net.obrilin.inspect.Model.DTO.Response;

public class UserRolesDTO {
    public int[] roles;
    public long worker_id;
}
