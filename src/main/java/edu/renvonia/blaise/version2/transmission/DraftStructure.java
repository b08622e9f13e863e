/*
 * Holds one draft structure record: its ID, draft number, assignment ID, grading type and a date.
 * All fields are set once in the constructor, then read back through accessors or as a one-line
 * toString summary.
 */
package edu.renvonia.blaise.version2.transmission;

import java.util.Date;

public class DraftStructure{
	private long draftStructureID;
	private int draftNum;
	private long assignID;
	private String gradingType;
	private Date noChangeDate;

	public DraftStructure(long draftStructureID,
			      int draftNum,
			      long assignID,
			      String gradingType,
			      Date noChangeDate){
		this.draftStructureID = draftStructureID;
		this.draftNum = draftNum;
		this.assignID = assignID;
		this.gradingType = gradingType;
		// The Date reference is stored as passed, so the caller and this object share one
		// instance.
		this.noChangeDate = noChangeDate;
	}

        public long getDraftStructureID(){
            return draftStructureID;
        }
	
        public int getDraftNum(){
            return draftNum;
        }

        public long getAssignID(){
            return assignID;
        }

        public String getGradingType(){
            return gradingType;
        }

        /**
         * Returns the stored Date reference itself, under a name without the get prefix.
         */
        public Date noChangeDate(){
            return noChangeDate;
        }

    public String toString(){
        // Appends each field after its label; a null gradingType or noChangeDate appends the text
        // null.
        StringBuffer sb = new StringBuffer("DraftStructure(");
        sb.append("draftStructureID:");
        sb.append(draftStructureID);
        sb.append(" draftNum:");
        sb.append(draftNum);
        sb.append(" assignID:");
        sb.append(assignID);
        sb.append(" gradingType:");
        sb.append(gradingType);
        sb.append(" noChangeDate");
        sb.append(noChangeDate);
        sb.append(")");
	return sb.toString();
    }
}
