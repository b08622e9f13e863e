package edu.renvonia.blaise.version2.transmission;

import java.util.Vector;

/** IDResultReader reads a reply whose body is a ",,," separated list of IDs
* ("" when there is none).  getBody() returns the list as it came, next() and
* getCurrentID() step through the IDs.
* @see ResultWriter
*/
public class IDResultReader extends ResultReader{
	/** the IDs as Long */
	private Vector ids=new Vector();
	private int current=-1;

	public IDResultReader(String text){
		super(text);
	}

	public void parse() throws ParseResultException{
		super.parse();
		if(!status || body.equals(""))
			return;
		String[] s=body.split(ResultWriter.DELIMITER,-1);
		for(int i=0;i<s.length;i++){
			try{
				ids.add(Long.valueOf(s[i]));
			}catch(NumberFormatException e){
				throw new ParseResultException("Not an ID: "+s[i]);
			}
		}
	}

	/** next moves to the next ID
	* @return - boolean - false when there are no more IDs
	*/
	public boolean next(){
		if(current+1>=ids.size())
			return false;
		current++;
		return true;
	}

	/** getCurrentID returns the ID that next() moved to*/
	public long getCurrentID(){
		return ((Long)ids.get(current)).longValue();
	}
}
