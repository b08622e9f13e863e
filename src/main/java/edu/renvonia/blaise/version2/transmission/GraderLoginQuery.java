/*
 * Extends TransmissionQuery with getters for three course Vectors and a Grader.
 */
package edu.renvonia.blaise.version2.transmission;

import java.util.Vector;

public interface GraderLoginQuery extends TransmissionQuery{

	public Vector getCourses();

	public Vector getPastCourses();

	public Vector getAllCourses();

	public Grader getGrader();
}
