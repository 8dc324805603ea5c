/*
 * Holds the name string for a location-service permission constant.
 */
package org.obnotra.generic;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
