/*
 * Login result: the API token, the signed-in technician's details and the role.
 */
package net.obrilin.inspect.Model.DTO.Response;

import net.obrilin.inspect.Model.DTO.RoleDTO;

public class LoginResponse {
	public String api_token;
	public TechnicianDTO technician_info;
	public RoleDTO role;
}
