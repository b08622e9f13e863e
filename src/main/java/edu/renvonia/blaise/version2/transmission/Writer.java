/*
 * Holds one writer's record in fields that only the constructor sets, with one getter per field
 * and no setters. The list of writer-as-grader IDs is kept as the Vector that was passed in, so
 * the constructor's caller and any getter caller share it with this Writer. toString gives a
 * one-line summary that includes that list.
 */
package edu.renvonia.blaise.version2.transmission;

import java.util.Date;
import java.util.Vector;

public class Writer{
	private long writerID;
	private int universityID;
	private String studentIdent;
	private String firstName;
	private String lastName;
	private String userName;
	private String email;
	private String userNameType;
	private Date creationDate;
	/** the writer as grader IDs (Long) of this writer */
	private Vector writerAsGraderIDs;

	/**
	 * Stores each argument without checks or copies. A null Vector or Date is kept as null.
	 */
	public Writer(long writerID,
		      int universityID,
		      String studentIdent,
		      String firstName,
		      String lastName,
		      String userName,
		      String email,
		      String userNameType,
		      Date creationDate,
		      Vector writerAsGraderIDs){
		this.writerID = writerID;
		this.universityID = universityID;
		this.studentIdent = studentIdent;
		this.firstName = firstName;
		this.lastName = lastName;
		this.userName = userName;
		this.email = email;
		this.userNameType = userNameType;
		this.creationDate = creationDate;
		// The Vector itself is stored, not a copy, so later changes made through the caller's
		// reference show up in getWriterAsGraderIDs and toString.
		this.writerAsGraderIDs = writerAsGraderIDs;
	}

        public long getWriterID(){
            return writerID;
        }

        public int getUniversityID(){
            return universityID;
        }

        public String getStudentIdent(){
            return studentIdent;
        }

        public String getFirstName(){
            return firstName;
        }

        public String getLastName(){
            return lastName;
        }

        public String getUserName(){
            return userName;
        }

        public String getEmail(){
            return email;
        }

        public String getUserNameType(){
            return userNameType;
        }

        public Date getCreationDate(){
            return creationDate;
        }

        /**
         * Returns the stored Vector itself, so adding or removing IDs through it changes this
         * Writer.
         */
        public Vector getWriterAsGraderIDs(){
            return writerAsGraderIDs;
        }

    /**
     * The ID list is appended through the Vector's own toString, which gives, for example,
     * "writerAsGraderIDs:[3, 8]", or "null" when no Vector was given. The university ID,
     * userNameType and creation date are left out.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer("Writer(");
        sb.append("writerID:");
        sb.append(writerID);
        sb.append(" userName:");
        sb.append(userName);
        sb.append(" firstName:");
        sb.append(firstName);
        sb.append(" lastName:");
        sb.append(lastName);
        sb.append(" studentIdent:");
        sb.append(studentIdent);
        sb.append(" email:");
        sb.append(email);
        sb.append(" writerAsGraderIDs:");
        sb.append(writerAsGraderIDs);
        sb.append(")");
	return sb.toString();
    }
}
