/*
 * Contract for checking a principal and credentials pair and returning an AuthenticateResult.
 */
package com.fr.fs.privilege.auth;

public interface AuthenticationProvider {

	public AuthenticateResult authenticate(Object principal, Object credentials)
			throws Exception;
	
}
