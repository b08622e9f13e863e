/*
 * Holds one assignment's ids, name, draft count and number together with a Vector of draft
 * structures; accessors return fields as stored, and toString flattens everything into one line.
 */
package edu.renvonia.blaise.version2.transmission;

import java.util.Vector;

public class Assignment{
	private long assignID;
	private long courseID;
	private String name;
	private int numDrafts;
	private int assignNum;
	/**
	 * May be null, as passed to the constructor; addDraftStructure creates it on demand, while
	 * removal and toString skip it when null.
	 */
	private Vector ds;

	public Assignment(long assignID, 
			  long courseID,
			  String name,
			  int numDrafts,
			  int assignNum,
			  Vector ds){
		this.assignID = assignID;
		this.courseID = courseID;
		this.name = name;
		this.numDrafts = numDrafts;
		this.assignNum = assignNum;
		this.ds = ds;
	}

	public long getAssignID(){
		return assignID;
	}

	public long getcourseID(){
		return courseID;
	}

	public String name(){
		return name;
	}

	public int numDrafts(){
		return numDrafts;
	}

	public int assignNum(){
		return assignNum;
	}

	public Vector getDraftStructure(){
		return ds;
	}

	public void addDraftStructure(DraftStructure d){
		if(ds == null){
			ds = new Vector();
		} 
		ds.add(d);
	}

	/**
	 * Vector.remove drops only the first element that equals d, and does nothing if none matches.
	 */
	public void removeDraftStructure(DraftStructure d){
	  if(ds != null){
		ds.remove(d);
	  }
	}

        public void setDraftStructure(Vector v){
            ds = v;
        }

	public String toString(){
        StringBuffer sb = new StringBuffer("Assignment(");
        sb.append("assignID:");
        sb.append(assignID);
        sb.append(" courseID:");
        sb.append(courseID);
        sb.append(" name:");
        sb.append(name);
        sb.append(" numDrafts:");
        sb.append(numDrafts);
        sb.append(" assignNum:");
        sb.append(assignNum);
        sb.append("DraftStructure:");
        // Each draft structure's own text is appended directly after the label with no separator
        // between entries.
        for (int i=0;ds!=null && i<ds.size();i++){
            sb.append(ds.elementAt(i).toString());
        }
        sb.append(")");
        return sb.toString();
    }
}
