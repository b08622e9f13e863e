package edu.renvonia.blaise.version2.transmission;

/** ResultReader reads a reply written by ResultWriter: its status and its body.
* parse() must be called before the reply is read.
* @see ResultWriter
*/
public class ResultReader{
	/** the text of the reply */
	protected String text;
	protected boolean status=false;
	protected String header=null;
	protected String body=null;

	public ResultReader(String text){
		this.text=text;
	}

	/** parse splits the reply into its status, header and body
	* @throws ParseResultException if the reply is not in the format of ResultWriter
	*/
	public void parse() throws ParseResultException{
		if(text==null)
			throw new ParseResultException("No reply");
		int i=text.indexOf('\n');
		int j=(i<0)?-1:text.indexOf('\n',i+1);
		if(j<0)
			throw new ParseResultException("Reply has no status, header and body: "+text);
		String s=text.substring(0,i);
		if(s.equals(ResultWriter.SUCCESS))
			status=true;
		else if(s.equals(ResultWriter.FAILURE))
			status=false;
		else
			throw new ParseResultException("Unknown status: "+s);
		header=text.substring(i+1,j);
		body=text.substring(j+1);
	}

	/** getStatus returns true if the server executed the query successfully*/
	public boolean getStatus(){
		return status;
	}

	/** getBody returns the body of the reply, the error message when the status is false*/
	public String getBody(){
		return body;
	}
}
