package com.welberex.core.exceptions;

/**
 * The content server did not answer, or answered with an error.
 */
public class ServerUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerUnavailableException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public ServerUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
