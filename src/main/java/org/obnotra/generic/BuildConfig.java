package org.obnotra.generic;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
