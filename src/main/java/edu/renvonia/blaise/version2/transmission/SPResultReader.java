package edu.renvonia.blaise.version2.transmission;

import java.util.Vector;

/** SPResultReader reads the reply to a submitted paper.  Its body is a ",,,"
* separated list: first the paper ID the server gave the paper ("" when the
* paper already had one), then the IDs given to the drafts that had none, in
* the order of the drafts.
* @see ResultWriter
*/
public class SPResultReader extends ResultReader{
	private String paperID=null;
	/** the new draft IDs */
	private Vector draftIDs=new Vector();

	public SPResultReader(String text){
		super(text);
	}

	public void parse() throws ParseResultException{
		super.parse();
		if(!status)
			return;
		String[] s=body.split(ResultWriter.DELIMITER,-1);
		for(int i=0;i<s.length;i++){
			if(i==0 && s[i].equals(""))
				continue;
			try{
				Long.parseLong(s[i]);
			}catch(NumberFormatException e){
				throw new ParseResultException("Not an ID: "+s[i]);
			}
			if(i==0)
				paperID=s[i];
			else
				draftIDs.add(s[i]);
		}
	}

	/** getPaperID returns the new paper ID, or null if the paper kept its ID*/
	public String getPaperID(){
		return paperID;
	}

	/** getNumberOfDraftIDs returns the number of new draft IDs*/
	public int getNumberOfDraftIDs(){
		return draftIDs.size();
	}

	/** getDraftID returns the ith new draft ID*/
	public String getDraftID(int i){
		return (String)draftIDs.get(i);
	}
}
