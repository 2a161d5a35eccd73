/*
 * Holds the permission name string used by the feed framework.
 */
package com.htc.libfeedframework.internal;

public final class Manifest {
	public static final class permission {
		public static final String DEFAULT = "com.htc.libfeedframework.permission.DEFAULT";
	}
}
