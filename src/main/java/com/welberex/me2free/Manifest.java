/*
 * Holds the permission string for this package's cloud-to-device messages.
 */
package com.welberex.me2free;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.welberex.me2free.permission.C2D_MESSAGE";
	}
}
