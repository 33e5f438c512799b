package com.fr.web.core.service;

/**
 * Checked exception carrying a message and optionally an underlying cause.
 */
public class RemoteDesignException extends Exception {
	
	public RemoteDesignException(String e) {
		super(e);
	}
	
	public RemoteDesignException(String e, Throwable t){
		super(e, t);
	}
}
