/*
 * Wraps the logged-in user, either a Grader or a Writer, together with that user's courses, and
 * precomputes lookup tables from those courses at construction. Each constructor sets the login
 * type and one of the two user objects, leaving the other null, then builds the assignment tables
 * before the course-name table. Accessors for names and usernames check the grader first and fall
 * back to the writer. Course and assignment lookups read only these tables or the courses array,
 * so the data is fixed once the object is built.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.transmission.Assignment;
import edu.renvonia.blaise.version2.transmission.Course;
import edu.renvonia.blaise.version2.transmission.Grader;
import edu.renvonia.blaise.version2.transmission.TransmissionHandler;
import edu.renvonia.blaise.version2.transmission.Writer;

import java.util.Hashtable;
import java.util.Vector;

public class GraderInfo {

	private String graderID = null;
	private Grader grader = null;
	private String writerID = null;
	private Writer writer = null;
	private int type;
	
	
	private Course[] courses = null;
	
	/**
	 * Maps each Course object in courses to an array of its assignments; a course whose assignment
	 * vector is null gets no entry, so lookups for it return null.
	 */
	private Hashtable c2a = new Hashtable();
	private Hashtable cNames = new Hashtable();
	/**
	 * Keyed by the decimal text of the assignment ID, e.g. 42 becomes "42", so the lookups by long
	 * and by String hit the same keys; a later course holding the same ID overwrites the earlier
	 * name.
	 */
	private Hashtable aNames = new Hashtable();
	
	public GraderInfo(Grader grader, Course[] courses) {
		
		// login type for a grader
		this.type = TransmissionHandler.GRADER_TYPE;
		this.grader = grader;
		this.courses = courses;
		graderID = Long.toString(grader.getGraderID());
		this.populateAssignments();
		this.makeCourseNames();
	}
	
	public GraderInfo(Writer writer, Course[] courses) {
		
		// login type for a writer
		this.type = TransmissionHandler.WRITER_TYPE;
		this.writer = writer;
		this.courses = courses;
        this.writerID = Long.toString(writer.getWriterID());
		this.populateAssignments();
		this.makeCourseNames();
        
	}
	
	private void populateAssignments() {
		
		if(courses == null || courses.length == 0) {

			return;
			
		}

		// The zero-length array only supplies the element type, so toArray allocates an Assignment
		// array of the vector's size.
		Assignment[] type = new Assignment[0];
		
		for(int i = 0;i < courses.length;i++) {
			
			Vector aVec = courses[i].getAssignments();
			if(aVec != null) {

				Assignment[] assigns = (Assignment[])aVec.toArray(type);
				c2a.put(courses[i], assigns);

                for (int j = 0; j < assigns.length; j++)
                    this.aNames.put(Long.toString(assigns[j].getAssignID()), assigns[j].name());
			}

		}
		
	}
	
	private void makeCourseNames() {
		
		if(courses == null || courses.length == 0) {
		
			return;
		}
		
		for(int i = 0;i < courses.length;i++) {
			
			String name = courses[i].getDept() + ' ' + courses[i].getNumber() + 
				'-'+courses[i].getSection();
			
			// Keyed by a boxed Long so getCourseNameForID can look up with a new Long of equal
			// value.
			cNames.put(new Long(courses[i].getCourseID()), name);
			
		}
	}
	
	public int getType() {
		
		return type;
		
	}
	
	public String getWriterID() {
		
		return writerID;
		
	}
	
    public Writer getWriter() { return (this.writer); }
    
	public String getGraderID() {
		
		return graderID;
		
	}
	
    public Grader getGrader() { return (this.grader); }
    
	public String getUsername() {
		
		if(grader != null) {
			
			return grader.getUserName();
			
		}
		else if(writer != null) {
			
			return writer.getUserName();
		}
		else {
		
			return null;
		}
	}
	
	public String getName(boolean lastNameFirst) {
		
		if(grader != null) {

			if(lastNameFirst) {
				
				return grader.getLastName()+", "+grader.getFirstName();
				
			}
			else {
				
				return grader.getFirstName()+' '+grader.getLastName();
			}
		}
		else if(writer != null) {

			if(lastNameFirst) {
				
				return writer.getLastName()+", "+writer.getFirstName();
				
			}		
			else {
				
				return writer.getFirstName()+' '+writer.getLastName();
			}
		}
		else {
		
			return null;
		}
	
	}
	
	public Course[] getCourses() {
		
		return courses;
		
	}

	public Course getCourseAt(int index) {
		
		return courses[index];
		
	}
	
	/**
	 * Linear scan returning the first course whose ID matches, or null when none does; courses
	 * must not be null here.
	 */
	public Course getCourseForID(long courseID) {
		
		for(int i = 0;i < courses.length;i++) {
			
			if(courses[i].getCourseID() == courseID) {
				
				return courses[i];
				
			}
		}
		
		return null;
	}
	

	public String getCourseNameForID(long courseID) {

		return (String)cNames.get(new Long(courseID));
	}
	
	/**
	 * Returns null for a null course list or an index at or past the end; a negative index still
	 * throws from the array access.
	 */
	public Assignment[] getAssignments(int courseIndex) {
		
		if(courses == null || courseIndex >= courses.length) {
			
			return null;
			
		}

		return (Assignment[])c2a.get(courses[courseIndex]);
		
	}
	
	public Assignment[] getAssignments(Course c) {
		
		return (Assignment[])c2a.get(c);
	}
    
    public String getAssignmentNameForID(long aID) {
       return ((String)this.aNames.get(Long.toString(aID)));
    }
    
    public String getAssignmentNameForID(String aID) {
         return ((String)this.aNames.get(aID));
     }

    
}
