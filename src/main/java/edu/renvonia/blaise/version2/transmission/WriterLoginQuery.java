/*
 * Mirrors GraderLoginQuery: TransmissionQuery, three course Vectors and a getter for the Writer.
 */
package edu.renvonia.blaise.version2.transmission;

import java.util.Vector;

public interface WriterLoginQuery extends TransmissionQuery{

	public Vector getCourses();

	public Vector getPastCourses();

	public Vector getAllCourses();

	public Writer getWriter();
}
