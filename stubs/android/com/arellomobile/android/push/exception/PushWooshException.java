/*
 * Stand-in for the Pushwoosh push SDK: a failed request.
 */
package com.arellomobile.android.push.exception;

public class PushWooshException extends Exception {

	public PushWooshException(String message) {
		super(message);
	}
}
