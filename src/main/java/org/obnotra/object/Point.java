package org.obnotra.object;

import java.io.Serializable;

/**
 * A position on the seat map. x and y are doubles because the map offsets are moved by float
 * touch deltas and set from double start values.
 */
public class Point implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public double x;
	public double y;
	
	public Point() {
	}
	
	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public void set(Point p) {
		this.x = p.x;
		this.y = p.y;
	}
	
}
