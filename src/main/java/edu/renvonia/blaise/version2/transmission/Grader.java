/*
 * Holds one grader's record in fields that only the constructor sets. There are no setters, so a
 * Grader changes only through the Date objects its getters return. toString gives a one-line
 * summary of the ID, name, email and status fields.
 */
package edu.renvonia.blaise.version2.transmission;

import java.util.Date;

public class Grader{
	private long graderID;
	private Date creationDate;
	private int universityID;
	private String firstName;
	private String lastName;
	private String userName;
	private String email;
	private String status;
	private Date similarityCheckedDate;

	/**
	 * Stores each argument as given, without checks. Null strings or dates are kept, and toString
	 * prints a null string as "null".
	 */
	public Grader(long graderID,
		      Date creationDate,
		      int universityID,
		      String firstName,
		      String lastName,
		      String userName,
		      String email,
		      String status,
		      Date similarityCheckedDate){
		this.graderID = graderID;
		this.creationDate = creationDate;
		this.universityID = universityID;
		this.firstName = firstName;
		this.lastName = lastName;
		this.userName = userName;
		this.email = email;
		this.status = status;
		this.similarityCheckedDate = similarityCheckedDate;
	}

        public long getGraderID(){
            return graderID;
        }

        /**
         * Returns the stored Date object itself, not a copy, so a caller that changes it changes
         * this grader's date too. The same holds for getSimilarityCheckedDate.
         */
        public Date getCreationDate(){
            return creationDate;
        }

        public int getUniversityID(){
            return universityID;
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

        public String getStatus(){
            return status;
        }

        public Date getSimilarityCheckedDate(){
            return similarityCheckedDate;
        }

    /**
     * Builds, for example, "Grader(graderID:7 userName:null firstName:null lastName:null
     * email:null status:null)". It leaves out the creation date, the university ID and the
     * similarity-checked date.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer("Grader(");
        sb.append("graderID:");
        sb.append(graderID);
        sb.append(" userName:");
        sb.append(userName);
        sb.append(" firstName:");
        sb.append(firstName);
        sb.append(" lastName:");
        sb.append(lastName);
        sb.append(" email:");
        sb.append(email);
        sb.append(" status:");
        sb.append(status);
        sb.append(")");
	return sb.toString();
    }
}
