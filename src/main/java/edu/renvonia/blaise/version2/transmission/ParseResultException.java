package edu.renvonia.blaise.version2.transmission;

/** ParseResultException is thrown by the result readers when a reply from the
* server is not in the format that ResultWriter writes.
*/
public class ParseResultException extends Exception{

	public ParseResultException(String s){
		super(s);
	}
}
