/*
 * Request payload that carries only a Firebase messaging token for the user.
 */
package net.obrilin.inspect.Model.DTO.Request;

public class UserDTO {
    public String firebase_token;
}
