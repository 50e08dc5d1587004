/*
 * Plain role record holding an id, a name and a code.
 */
package net.obrilin.inspect.Model.DTO;

public class RoleDTO{
    public long id;
    public String name;
    public String code;
}
