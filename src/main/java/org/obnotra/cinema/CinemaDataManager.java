/*
 * Holds one shared Cinema in a static field, initially null.
 */
package org.obnotra.cinema;

import org.obnotra.object.Cinema;

public class CinemaDataManager
{
	public static Cinema cinemaObject = null;
}
