/*
 * Logs a user in on a background thread, either against the remote server when online or against a
 * local cached-login store when offline, and reports the outcome through a polled status. doLogin
 * resets the status and starts the thread, which fills gi under GISync and then sets status under
 * statusSync. Callers poll getLoginStatus, then read getMessage or block in getGraderInfo. After
 * an online success, updateCLS copies the login into the cached store on a further thread, so a
 * later offline login can find it.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.transmission.Course;
import edu.renvonia.blaise.version2.transmission.Encryption;
import edu.renvonia.blaise.version2.transmission.GraderLoginQuery;
import edu.renvonia.blaise.version2.transmission.TransmissionHandler;
import edu.renvonia.blaise.version2.transmission.WriterLoginQuery;
import edu.renvonia.blaise.version2.util.Constants;
import edu.renvonia.blaise.version2.util.LoginHandler;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 *
 * <p>Title: PortalLoginHandler.java</p>
 * <p>Description: Handles requests to the login module on behalf of the rest of the portal </p>
 *
 */
class PortalLoginHandler implements LoginHandler
{
	/**
	 * Boxed login state, read and written only under statusSync; each change replaces it with a
	 * new Integer.
	 */
	private Integer status;
	private boolean online;
	private GraderInfo gi;
	private String message;
	/**
	 * Only TransmissionHandler.GRADER_TYPE selects the grader query; any other value takes the
	 * writer path.
	 */
	private int USER_TYPE;
	private CachedLoginStore cls;
	protected Object GISync;
	private final Object statusSync = new Object();
	/**
	 * Lets getGraderInfo stop waiting even while gi is still null.
	 */
	protected boolean done;

	public PortalLoginHandler(boolean online, int user_type)
	{
		gi = null;
		GISync = new Object();
		done = false;
		status = new Integer(UNKNOWN);
		USER_TYPE = user_type;
		this.online = online;
	}

	public void doLogin(String username, String password)
	{
		synchronized(statusSync)
		{
			// Reset before the thread starts, so a poll right after doLogin cannot see the
			// previous attempt's result.
			status = new Integer(UNKNOWN);
		}
		Thread t;
		if(online)
		{ t = getOnlineThread(username, password); }
		else
		{ t = getCachedThread(username, password); }
		t.start();
	}
	
	private Thread getOnlineThread(final String username, final String password)
	{
		return new Thread(){ public void run()
                    {
                    if(USER_TYPE == TransmissionHandler.GRADER_TYPE)
                    {
	    				GraderLoginQuery glq = TransmissionHandler.getGraderLogin(
	    						username, password, Constants.getUniversityID());
	    				if(glq.transmit(Constants.getGraderAddress(), 
	    						Constants.getWriterAddress()))
	    				{
	    					Vector vc = glq.getCourses();
	    					Course[] ca = new Course[vc.size()];
	    					ca = (Course[])vc.toArray(ca);
	    					// gi is set before status becomes SUCCESS, so a caller that sees
	    					// SUCCESS and then calls getGraderInfo returns at once.
	    					synchronized(GISync)
	    					{gi = new GraderInfo(glq.getGrader(), ca);}
	    					
	    					synchronized(statusSync)
	    					{ status = new Integer(SUCCESS); }
	
	    					// Runs after SUCCESS is published, so the login result does not wait
	    					// on the cached store.
	    					updateCLS();	    					
	    				}
	    				else
	    				{
	    					// Written before FAILURE is published, so a caller that sees FAILURE
	    					// finds the message already set.
	    					message = glq.getMessage();
	    					synchronized(statusSync)
	    					{ status = new Integer(FAILURE); }
	    					}
	    				}
                    else
                    {
	    				WriterLoginQuery wlq = TransmissionHandler.getWriterLogin(
	    						username, password, Constants.getUniversityID());
	    				if(wlq.transmit(	Constants.getGraderAddress(), 
	    									Constants.getWriterAddress()))
	    				{
	    					Vector vc = wlq.getCourses();
	    					Course[] ca = new Course[vc.size()];
	    					ca = (Course[])vc.toArray(ca);
	    					synchronized(GISync)
	    					{gi = new GraderInfo(wlq.getWriter(), ca);}
	    					synchronized(statusSync)
	    					{  status = new Integer(SUCCESS);	}
	    					
	    					updateCLS();    									    					
	    				}
	    				else
	    				{
	    					message = wlq.getMessage();
	    					synchronized(statusSync)
	    					{ status = new Integer(FAILURE); }
	    				}
                    }
	
			}};
	}
	
    /**
     * Reads the username, password and university from TransmissionHandler rather than from
     * doLogin's arguments; its own thread keeps the login thread from waiting on the store.
     */
    final void updateCLS()
    {
        Thread t = new Thread()
        {
        	public void run()
        	{
        		System.out.println("adding cls user");
        		cls = CachedLoginStore.getInstance();
    			cls.addUser(	TransmissionHandler.getUserName(), 
    							TransmissionHandler.getEPass(),
    							TransmissionHandler.getUniversityID(), gi );
        		System.out.println("done adding cls user");
        	}
        };
        t.start();
    }
	
	private Thread getCachedThread(final String username, final String password)
	{ 
		return new Thread(){ public void run()
			{
                cls = CachedLoginStore.getInstance();
				// The lookup and the null check happen under GISync, so getGraderInfo never sees
				// gi between the two; a wrong password and an uncached user both give null and the
				// same message.
				synchronized(GISync)
				{
                gi = cls.getUser(	username, Encryption.encryptPassword(password), 
									Constants.getUniversityID() );
				if (gi == null)
				{
					message = "Login failure.  Invalid username/password combination or"
								+" user not cached.";
					synchronized(statusSync)
					{ status = new Integer(FAILURE); }					
				}
				else
				{
					synchronized(statusSync)
					{ status = new Integer(SUCCESS); } 
				}
				}
			} };
	}
	
	/**
	 * Cancelling ends the whole process, not just the login.
	 */
	public void doCancel() { System.exit(0); }
	
	public int getLoginStatus() 
	{
		synchronized(statusSync)
		{return status.intValue();} 
	}
	
	public String getMessage() { return message; }
	
	public GraderInfo getGraderInfo()
	{
		System.out.println("getGraderInfo called with event thread: " +
				SwingUtilities.isEventDispatchThread());
		// Checks every 100 ms and holds GISync only for the check, so the login thread can still
		// take the lock to set gi; it keeps waiting while gi is null and done is false, and
		// returns null only when done was set first.
		while(true)
		{
			synchronized (GISync)
			{	
				if(gi != null || done)
				break;
			}
			try{Thread.sleep(100);}
			catch(InterruptedException e){;}
		}
		return gi;
	}
}
