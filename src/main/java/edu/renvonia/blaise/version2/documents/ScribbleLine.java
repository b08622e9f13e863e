package edu.renvonia.blaise.version2.documents;

import java.awt.geom.Line2D;

/**
 * One straight piece of a Scribble, from one mouse point to the next.
 * It is a Line2D, so it can be painted with Graphics2D.draw.
 */
public class ScribbleLine extends Line2D.Double {

	public ScribbleLine( double x1, double y1, double x2, double y2 ) {
		super(x1, y1, x2, y2);
	}
}
