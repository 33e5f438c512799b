/*
 * Outcome of an authentication attempt: a success flag, a message and the resulting
 * FSAuthentication.
 */
package com.fr.fs.privilege.auth;

public interface AuthenticateResult {

	public boolean success();

	public String getMessage();

	public FSAuthentication getFSAuthentication();
}
