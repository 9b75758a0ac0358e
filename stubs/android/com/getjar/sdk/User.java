/*
 * Stand-in for the GetJar rewards SDK: a signed-in GetJar user.
 */
package com.getjar.sdk;

public class User {

	private final String mName;

	public User(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
