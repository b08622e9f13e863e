package edu.renvonia.blaise.version2.transmission;

/** TransmissionQuery is a query made by TransmissionHandler.  transmit() sends it to the
* server and returns true when it was executed and returned successfully; otherwise
* getMessage() describes the error.
*/
public interface TransmissionQuery{

	/** transmit sends the query to the server addresses named in blaise.props*/
	public boolean transmit();

	/** transmit sends the query to the given server addresses
	* @param graderAddress - String - address of the grader server
	* @param writerAddress - String - address of the writer server
	*/
	public boolean transmit(String graderAddress, String writerAddress);

	/** getMessage returns the message from the transmission*/
	public String getMessage();

	/** getFullText returns the full text returned by the server*/
	public String getFullText();
}
