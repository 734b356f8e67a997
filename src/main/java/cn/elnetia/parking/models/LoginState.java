/*
 * Holds a message and a status code, both as plain public strings.
 */
package cn.elnetia.parking.models;

public class LoginState {

	 public String message;
	 public String statusCode;
	 
}
