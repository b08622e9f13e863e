/*
 * Holds one course's identifying and scheduling details plus a Vector of its assignments. Fields
 * are set once in the constructor and read through getters; only the assignment list changes
 * afterwards, through add and remove, and toString renders every field including each assignment's
 * own text.
 */
package edu.renvonia.blaise.version2.transmission;

import java.util.Vector;

public class Course{
	private long courseID;
	private String contactInfo;
	private int universityID;
	private String dept;
	private String number;
	private String section;
	private String semester;
	private int year;
	/**
	 * Can be null if the constructor received null; addAssignment then creates the Vector on first
	 * use, and removeAssignment leaves it null.
	 */
	private Vector assignments;
	/**
	 * Kept as the string passed in; this class never interprets it as a boolean.
	 */
	private String isCurrent;

	public Course(long courseID,
		      String contactInfo,
		      int universityID,
		      String dept,
		      String number,
		      String section,
		      String semester,
		      int year,
		      Vector assignments,
		      String isCurrent){
		this.courseID = courseID;
		this.contactInfo = contactInfo;
		this.universityID = universityID;
		this.dept = dept;
		this.number = number;
		this.section = section;
		this.semester = semester;
		this.year = year;
		this.assignments = assignments;
		this.isCurrent = isCurrent;
	}

        public long getCourseID(){
            return courseID;
        }
	
        public String getContactInfo(){
            return contactInfo;
        }

        public int getUniversityID(){
            return universityID;
        }

        public String getDept(){
            return dept;
        }

        public String getNumber(){
            return number;
        }

        public String getSection(){
            return section;
        }
        
        public String getSemester(){
            return semester;
        }

        public int getYear(){
            return year;
        }

        public Vector getAssignments(){
            return assignments;
        }

        public void addAssignment(Assignment a){
            if(assignments == null){
                assignments = new Vector();
            } 
            assignments.add(a);
        }

        /**
         * Assignment does not override equals, so removeElement matches by identity: only the same
         * Assignment object that was added is removed, and only its first occurrence.
         */
        public void removeAssignment(Assignment a){
          if(assignments != null){
            assignments.removeElement(a);
          }
        }

        public String getIsCurrent(){
            return isCurrent;
        }

    public String toString(){
        StringBuffer sb = new StringBuffer("Course(");
        sb.append("courseID:");
        sb.append(courseID);
        sb.append(" contactInfo:");
        sb.append(contactInfo);
        sb.append(" universityID:");
        sb.append(universityID);
        sb.append(" dept:");
        sb.append(dept);
        sb.append(" number:");
        sb.append(number);
        sb.append(" section:");
        sb.append(section);
        sb.append(" semester:");
        sb.append(semester);
        sb.append(" year:");
        sb.append(year);
        sb.append(" assignments:");
        // Appends the Vector's own text, which lists each Assignment's toString in brackets, or
        // the word null when no list exists.
        sb.append(assignments);
        sb.append(" isCurrent:");
        sb.append(isCurrent);
        sb.append(")");
	return sb.toString();
    }
}
