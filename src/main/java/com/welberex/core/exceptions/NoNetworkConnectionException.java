/*
 * Checked exception for work that needs the network; both constructors pass the message and the
 * cause to Exception.
 */
package com.welberex.core.exceptions;

/**
 * The device has no network connection.
 */
public class NoNetworkConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoNetworkConnectionException(String message) {
		super(message);
	}

	public NoNetworkConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
