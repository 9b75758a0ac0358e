package com.welberex.core.exceptions;

/**
 * The more-games database cannot be opened.
 */
public class NoDatabase extends Exception {

	private static final long serialVersionUID = 1L;

	public NoDatabase(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public NoDatabase(String message, Throwable cause) {
		super(message, cause);
	}
}
