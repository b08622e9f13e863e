/*
 * Contract for attempting or cancelling a login, then reporting a SUCCESS, FAILURE or UNKNOWN
 * status with a message.
 */
package edu.renvonia.blaise.version2.util;

public interface LoginHandler {
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	public static final int UNKNOWN = 3;
	
	public void doLogin( String user, String pass );
	public void doCancel();
	public int getLoginStatus();
	public String getMessage();
}
