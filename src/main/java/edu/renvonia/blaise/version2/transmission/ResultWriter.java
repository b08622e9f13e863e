package edu.renvonia.blaise.version2.transmission;

/** ResultWriter writes a reply in the text format that the result readers read:
* <pre>
* SUCCESS or FAILURE
* header
* body
* </pre>
* The first line is the status, the second the header and everything after it the body.
* A table has its column names in the header and one row per body line; the
* columns of the header and the cells of a row are separated by ",,,".  An ID list is a
* body of ",,," separated IDs.  A failure has the error message as its body.
* @see ResultReader
* @see TableResultReader
* @see IDResultReader
* @see SPResultReader
*/
public class ResultWriter{
	/** the status line of a successful reply */
	public static final String SUCCESS="SUCCESS";
	/** the status line of a failed reply */
	public static final String FAILURE="FAILURE";
	/** the separator of columns, cells and IDs */
	public static final String DELIMITER=",,,";

	private boolean status;
	private String header;
	private String body;

	/** @param status - boolean - true if the query succeeded
	* @param header - String - the column names of a table, "" for other replies
	* @param body - String - the table rows, the ID list or the message
	*/
	public ResultWriter(boolean status, String header, String body){
		this.status=status;
		this.header=header;
		this.body=body;
	}

	/** toString returns the reply as text*/
	public String toString(){
		return (status?SUCCESS:FAILURE)+"\n"+header+"\n"+body;
	}
}
