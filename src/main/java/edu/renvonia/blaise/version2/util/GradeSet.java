package edu.renvonia.blaise.version2.util;

import java.util.Vector;

/**
 * Simple object to hold a Set of Corrections and Scribbles information of a page
 * Also holds whether this set is currently being shown or not
 */
class GradeSet {
	private Vector scribbles;
	private Vector corrections;
	private boolean visible;
	
	public GradeSet(Vector scrib, Vector correct) {
		scribbles = scrib;
		corrections = correct;
		visible = true;
	}
	
	public Vector getScribbles() {
		return scribbles;
	}
	
	public Vector getCorrections() {
		return corrections;
	}
	
	public void flipVisible() {
		visible = !visible;
	}
	
	public void setVisible(boolean value) {
		visible = value;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
}
