package edu.renvonia.blaise.version2.transmission;

import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.util.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/** TransmissionHandler controls all of the outgoing traffic and incoming information.  It provides an
* interface through which the accepting class can make queries and recieve information.  Queries are submitted
* by way of getQuery functions. These functions take parameters relevant to the query and return an object
* of a particular query type (loginQuery, paperDownload etc...)  Then the accepting class would call
* query.tranmit() to actually send the query.  This way TransmissionHandler communication can occur in seperate
* threads while providing a simple interface for the calling class.  Each query returns a true of false depending on
* whether or not an error occurred during the transmission. (If transmit() returns true, the query was executed
* and returned successfully, no other tests should be needed) If an error did occur, call query.getMessage()
* to get an error description.  All queries throw nullPointerExceptions if a parameter is null and is
* used in the query.
*<p>
* <strong>Note:</strong><br>
* 101==Writer<br>
* 202==Grader
*/

public class TransmissionHandler {
static final boolean debug=true;
/** ID is the network database ID of the person currently logged in.  It is grabbed from the loginQuery
* and is sent in all future queries in order to authorized with the server */
static String ID=null;
/** userName is the user name of the person currently logged in.  It is grabbed from the loginQuery.*/
static String userName=null;
/** ePass is the encrypted password of the person currently logged in.  It is grabbed from the loginQuery.*/
static String ePass=null;
/** universityID is the user's university id, grabbed from the login query */
static String universityID=null;
/** constant to indicate user is a Writer*/
public static final int WRITER_TYPE=101;
/** constant used to indicate user is a grader*/
public static final int GRADER_TYPE=202;


/** getEPass provides the encrypted password of the current user.
* @return - String - the encrypted password of the current user.
*/
public static String getEPass(){
	// Returns the encrypted password stored by the last getGraderLogin or getWriterLogin, or null
	// before either is called.
	return ePass;
}

/** getUserName provides the username of the current user.
* @return - String - the username of the current user.
*/
public static String getUserName(){
	return userName;
}
/**
 * Returns the university ID stored by the last login query built, or null before any.
 */
public static String getUniversityID(){
	return universityID;
}

/** getGraderLogin creates a loginQuery for the provided information.  This query checks the 
* userName/password pair against the database to ensure the person requesting to login is a valid user.  Only
* information for this specific login is returned, i.e courses, grader etc. are all defaulted to include 
* only courses in which user x has been registerd as the grader.
* @param uName - String - the userName provided by the user
* @param pass - String - the password provided by the user
* @param uniID - String - the University ID number of the user 
* @return - a loginQuery object that is properly filled with data provided by the user and
* ready to be transmitted to the database.
*/
public static GraderLoginQuery getGraderLogin(String uName, String pass, String uniID){
// These statics are set when the query is built, not when it is transmitted, and every later query
// of any kind sends them. Building another login query replaces the credentials used by all
// queries, even if its transmit then fails.
ePass=Encryption.encryptPassword(pass);
userName=uName;
universityID=uniID;
return	new GraderLoginQuery(){
		/** message is a text description of the result of the query*/
		private String message="";
		/** courses is a Vector of Course's pertaining to the user*/
		private Vector courses=null;
		/** pastCourses are the courses from the user's past semesters
		*/
		private Vector pastCourses=null;
		/** currentCourses are the courses from the user's current semester*/
		private Vector currentCourses=null;
		/** assignments is the Vector of Assignment's of the most recently processed course
		*/
		private Vector assignments=null;
		private DraftStructure ds=null;
		private Grader grader=null;
		/** the full text of the results from the server*/
		private String fullText=null;
	
		/** transmit sends the query to the network server*/
		public boolean transmit(){
			 // The no-argument form uses the addresses from Constants. Grader login sends only to
			 // gradAddy, so writeAddy is ignored.
			 return transmit(Constants.getGraderAddress(),Constants.getWriterAddress());
		}
		public boolean transmit(String gradAddy,String writeAddy){
		
			
		Properties p = new Properties();
		p.setProperty("command","validateGraderLogin");
		addDefaultGraderProperties(p);
		p.setProperty("userName",TransmissionHandler.userName);
		// The password sent is the encrypted form stored by getGraderLogin; the plain text is
		// never kept.
		p.setProperty("password",TransmissionHandler.ePass);
		p.setProperty("universityID",TransmissionHandler.universityID);
		SubmitQuery sq = new SubmitQuery(p,gradAddy);
		String s=null;
		//submit query to server
		StringBuffer text = new StringBuffer();
		try{
			s=sq.submit();
			// text collects every raw reply, separated by "\n". It becomes fullText on success or
			// on a server-reported failure. Connection and parse errors instead set fullText to a
			// failure result built locally, and the earlier replies are dropped.
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During u/p validation.)";
			// With no server reply to show, fullText gets a locally written failure result holding
			// the same text as message.
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During u/p validation.)").toString();
			return false;
		}
		ResultReader rr = new ResultReader(s); //read results
		try{
			rr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Validation query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Validation query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Validation query returned in an unknown format.");
			return false;
		}
		//Transmission made and info read, see what results were returned
		//validate the user's username/password
		boolean status=rr.getStatus();
	
		//if the status was bad return it to the user with the error message
		if(!status){
			// A false status means the server rejected the request. message gets the server's body
			// text and fullText gets all replies so far.
			message=rr.getBody();
			fullText=text.toString();
			return false;
		}
	
		//Get Grader info
		//set ID and some class vars to values returned
		ID=rr.getBody();
		// ID now holds the body of the validation reply, and every following request sends it as
		// graderID. ID changes only after a successful validation.
		p = new Properties();
		addDefaultGraderProperties(p);
		p.setProperty("command","getGrader");
		p.setProperty("graderID",ID);
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		 p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,gradAddy);
		//submit query to get grader info
		try{
			s=sq.submit();
			text.append("\n");
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During get grader info.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During get grader info.)").toString();
			return false;
		}
		TableResultReader trr = new TableResultReader(s); //read results
		try{
			trr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Grader information query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Grader information query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Grader information query returned in an unknown format.");
			return false;
		}
		//Transmission made and info read, see what results were returned
		status=trr.getStatus();
	
		//if the status was bad return it to the user with the error message
		if(!status){
			message=trr.getBody();
			fullText=text.toString();
			return false;
		}
		// Moves to the first row. Only that row is read and any further rows are ignored.
		trr.next();
		long gID=0;
		Date cDate=null;
		int uID=0;
		String firstName=null;
		String lastName=null;
		String uName=null;
		String email=null;
		String stat=null;
		Date sDate=null;
		// NumberFormatException and ParseException are caught apart so the message tells a bad
		// number from a bad date.
		try{
		gID=Long.parseLong(trr.getCell("graderID"));
		// The single-letter H, m and s patterns accept one- or two-digit hours, minutes and
		// seconds when parsing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		cDate=sdf.parse(trr.getCell("creationDate"));
		uID=Integer.parseInt(trr.getCell("universityID"));
		firstName=trr.getCell("firstName");
		lastName=trr.getCell("lastName");
		uName=trr.getCell("userName");
		email=trr.getCell("email");
		stat=trr.getCell("status");
		s=trr.getCell("similarityCheckedDate");
		// The server sends the literal text "null" when there is no similarity check date, and
		// sDate then stays null.
		if(!s.equals("null"))
			sDate=sdf.parse(s);
		}catch(NumberFormatException e){
			System.out.println(e);
			message="Grader information query returned in an unknown format.  Please notify an administrator. (Number formats)";
			fullText=new ResultWriter(false,"","Grader information query returned in an unknown format.  Please notify an administrator. (Number formats)").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Grader information query returned in an unknown number format.");
			return false;
		}catch(ParseException e){
			System.out.println(e);
			message="Grader information query returned in an unknown format.  Please notify an administrator. (Date formats)";
			fullText=new ResultWriter(false,"","Grader information query returned in an unknown format.  Please notify an administrator. (Date formats)").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Grader information query returned in an unknown date format.");
			return false;
		}
			// grader is set before the course lookups, so if a later step fails, getGrader still
			// returns it while the course lists may be null.
			grader= new Grader(gID,cDate,uID,firstName,lastName,uName,email,stat,sDate);
		
		//get the course ids
		p = new Properties();
		addDefaultGraderProperties(p);
		p.setProperty("command","getCourseID");
		p.setProperty("graderID",ID);
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,gradAddy);
		//submit query
		try{
			s=sq.submit();
			text.append("\n");
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During course ID lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During course ID lookup.)").toString();
			return false;
		}
		IDResultReader IDrr = new IDResultReader(s); //read results
		try{
			IDrr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Course ID query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Course ID query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Course ID query returned in an unknown format.");
			return false;
		}

		status=IDrr.getStatus();

	//if the status was bad return it to the user with the error message
	if(!status){
		message=IDrr.getBody();
			fullText=text.toString();
		return false;
	}
	///getting course info
	//get the courses from the registration
	p = new Properties();
	addDefaultGraderProperties(p);
	p.setProperty("command","getCourse");
	p.setProperty("graderID",ID);
	// The body of the course ID reply is passed on unchanged as courseID, in whatever form the
	// server returned it.
	p.setProperty("courseID",IDrr.getBody());
	p.setProperty("myUserName",userName);
	p.setProperty("myEPass",ePass);
	p.setProperty("myUniversityID", universityID);
	sq = new SubmitQuery(p,gradAddy);
	//submit query
	try{
		text.append("\n");
		s=sq.submit();
		text.append(s);
	}catch(IOException e){
		System.out.println(e);
		message="An error occurred when trying to connect to the server. (During course lookup.)";
		fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During course lookup.)").toString();
		return false;
	}
	trr = new TableResultReader(s); //read results
	try{
		trr.parse();
	}catch(ParseResultException e){
		System.out.println(e);
		message="Course information query returned in an unknown format.  Please notify an administrator.";
		fullText=new ResultWriter(false,"","Course information query returned in an unknown format.  Please notify an administrator.").toString();
		TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Course information query returned in an unknown format.");
		return false;
	}

	status=trr.getStatus();

	//if the status was bad return it to the user with the error message
	if(!status){
		message=trr.getBody();
			fullText=text.toString();
		return false;
	}

	try{
		courses=TransmissionHandler.getCourses(trr,TransmissionHandler.GRADER_TYPE);
	}catch(NumberFormatException e){
		System.out.println(e);
		message="Course information query returned in an unknown format.  Please notify an administrator. (Number formats)";
		fullText=new ResultWriter(false,"","Course information query returned in an unknown format.  Please notify an administrator. (Number formats)").toString();
		TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Course information query returned an unknown number format.");
		return false;
	}
	// A course whose isCurrent is neither "Y" nor "N" goes into neither list. It still gets its
	// assignments loaded and stays in getAllCourses.
	pastCourses=new Vector();
	currentCourses=new Vector();	
		// Sort the courses into current and past courses
		for(int i=0;i<courses.size();i++){
			Course c = (Course) courses.elementAt(i);
			if(c.getIsCurrent().equals("Y")){
			currentCourses.add(c);
			}else if(c.getIsCurrent().equals("N")){
			pastCourses.add(c);
			}
		// Get Assignments for this course
		//Get ID's then full objects
		p = new Properties();
		addDefaultGraderProperties(p);
		p.setProperty("courseID",Long.toString(c.getCourseID()));
		p.setProperty("command","getAssignID");
		p.setProperty("graderID",ID);
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,gradAddy);
		//submit query
		try{
			s=sq.submit();
			text.append("\n");
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During assignment ID lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During assignment ID lookup.)").toString();
			return false;
		}
		IDrr = new IDResultReader(s); //read results
		try{
			IDrr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Assignment ID query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Assignment ID query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Assignment ID query returned in an unknown format.");
			return false;
		}

		status=IDrr.getStatus();

		//if the status was bad return it to the user with the error message
		if(!status){
			message=IDrr.getBody();
				fullText=text.toString();
			return false;
		}
		///getting assignment info
		//get the assignments from the registration
		p = new Properties();
		addDefaultGraderProperties(p);
		p.setProperty("command","getAssignment");
		p.setProperty("graderID",ID);
		p.setProperty("assignID",IDrr.getBody());
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,gradAddy);
		//submit query
		try{
			text.append("\n");
			s=sq.submit();
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During assignment lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During assignment lookup.)").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin",message);
			return false;
		}
		trr = new TableResultReader(s); //read results
		try{
			trr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Assignment information query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Assignment information query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Assignment information query returned in an unknown format.");
			return false;
		}

		status=trr.getStatus();

		//if the status was bad return it to the user with the error message
		if(!status){
			message=trr.getBody();
				fullText=text.toString();
			return false;
		}

		try{
		assignments=TransmissionHandler.getAssignments(trr,TransmissionHandler.GRADER_TYPE);
		}catch(NumberFormatException e){
                System.out.println(e);
                message="Assignment information query returned in an unknown format.  Please notify an administrator. (Number formats)";
                fullText=new ResultWriter(false,"","Assignment information query returned in an unknown format.  Please notify an administrator. (Number formats)").toString();
                TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Assignment information query returned in an unknown number format.");
                return false;
        }
	
	//getting draft Structure info
	for(int j=0;j<assignments.size();j++){
		Assignment a = (Assignment)assignments.elementAt(j);
		p = new Properties();
		addDefaultGraderProperties(p);
		p.setProperty("assignID",Long.toString(a.getAssignID()));
		p.setProperty("command","getDraftStructureID");
		p.setProperty("graderID",ID);
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,gradAddy);
		//submit query
		try{
			s=sq.submit();
			text.append("\n");
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During draft structure ID lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During draft structure ID lookup.)").toString();
			return false;
		}
		IDrr = new IDResultReader(s); //read results
		try{
			IDrr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Draft Structure ID query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Draft Structure ID query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Draft Structure ID query returned in unknown format.");
			return false;
		}

		status=IDrr.getStatus();

		//if the status was bad return it to the user with the error message
		if(!status){
			message=IDrr.getBody();
				fullText=text.toString();
			return false;
		}
		///getting draft structure info
		Vector vds=null;
		p = new Properties();
		addDefaultGraderProperties(p);
		p.setProperty("command","getDraftStructure");
		p.setProperty("graderID",ID);
		p.setProperty("draftStructureID",IDrr.getBody());
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,gradAddy);
		//submit query
		try{
			text.append("\n");
			s=sq.submit();
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During draft structure lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During draft structure lookup.)").toString();
			return false;
		}
		trr = new TableResultReader(s); //read results
		try{
			trr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Draft structure information query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Draft structure information query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Draft structure information query returned in unknown format.");
			return false;
		}

		status=trr.getStatus();

		//if the status was bad return it to the user with the error message
		if(!status){
			message=trr.getBody();
				fullText=text.toString();
			return false;
		}
		try{
			vds = TransmissionHandler.getDraftStructure(trr,TransmissionHandler.GRADER_TYPE);
			}catch(NumberFormatException e){
                System.out.println(e);
                message="Draft Structure information query returned in an unknown format.  Please notify an administrator. (Number formats)";
                fullText=new ResultWriter(false,"","Draft Structure information query returned in an unknown format.  Please notify an administrator. (Number formats)").toString();
                TransmissionHandler.sendMessageToDebugFile("Error in getGraderLogin","Draft Structure information query returned in an unknown number format.");
                return false;
        }
				a.setDraftStructure(vds);
				c.addAssignment(a);
		}
	}
		fullText=text.toString();
		// Reaching this line means every status checked above was true, so the login returns true
		// here.
		return status;
	}
	/** getMessage returns the message from the transmission.
	 * @return - String- String representation of server message.
	*/
	public String getMessage(){
		return message;
	}
	public String getFullText(){
		return fullText;
	}
	/** getCourses returns the current Course vector that is stored in the
	 * object.
	 * @return - Vector- Vector of Course objects.
	*/
	public Vector getCourses(){
		// Returns only the current-semester courses. Past ones come from getPastCourses, and both
		// together from getAllCourses.
		return currentCourses;
	}
	/** getpastCourses returns the old Course vector that is stored in the
	 * object.
	 * @return - Vector- Vector of Course objects.
	*/
	public Vector getPastCourses(){
		return pastCourses;
	}
	/** getAllCourses returns the vector of all courses that is stored in the
	 * object.
	 * @return - Vector- Vector of Course objects.
	*/
	public Vector getAllCourses(){
		return courses;
	}
	/** getGrader returns the current Grader object that is stored in the
	 * object.
	 * @return - Grader- Grader objects.
	*/
	public Grader getGrader(){
		return grader;
	}
};//end of class
}//end of getLoginQuery function

/** getPaperSearch is a query that first gets the matching paper ID's from the database and then
* downloads the headers of those papers.  The full papers can later be collected with the
* checkOutPaperQuery.  If the user wants all of the papers, and no other restriction are needed
* (i.e class, assignmentID's), then the parameters of lastName,studentIdent,email will all be null.
* If the paper should not be graded yet, the UngradedOnly bool should be set t true.
* @param ungradedOnly - boolean - should only ungraded papers be returned.
* @param lastName - String - the paper lastName to search for (may be null).
* @param studentIdent - String - the studentIdentifier to search for  (may be null)
* @param email- String -  the email address to search for  (may be null)
* @param c- Course - the course to return paper IDs from  (may be null)
* @return - query - a paperSearchQuery.
*/
public static PaperSearchQuery getPaperSearch(boolean ungradedOnly, String lastName,String studentIdent,String email, Course c){
	// The short form always searches as a grader, with no writer-as-grader, assignment or
	// completed filter.
	return getPaperSearch(ungradedOnly,lastName, studentIdent, email, c, GRADER_TYPE,null,null,null);
}
/** getPaperSearch is a query that first gets the matching paper ID's from the database and then
* downloads the headers of those papers.  The full papers can later be collected with the
* checkOutPaperQuery.  If the user wants all of the papers, and no other restriction are needed
* (i.e class, assignmentID's), then the parameters of lastName,studentIdent,email will all be null.
* If the paper should not be graded yet, the UngradedOnly bool should be set t true.
* @param ungradedOnly - boolean - should only ungraded papers be returned.
* @param lastName - String - the paper lastName to search for (may be null).
* @param studentIdent - String - the studentIdentifier to search for  (may be null)
* @param email- String -  the email address to search for  (may be null)
* @param c- Course - the course to return paper IDs from  (may be null)
* @param type- int- the type of person searching must be 101 or 202
* @param wagID- Vector- vector of wagIDs to search for if null will search all papers
* @param aID- Vector- vector of asisnID to search for if null will look in all assisgnments
* @param completed determines if complete or not
* @return - query - a paperSearchQuery, or null if the type is invalid.
*/
public static PaperSearchQuery getPaperSearch(final boolean ungradedOnly,final String lastName,final String studentIdent,final String email,final Course c,final int type,final Vector wagID, final Vector aID,final String completed){
	// Any type other than GRADER_TYPE or WRITER_TYPE yields null instead of a query, so callers
	// must check the result before calling transmit.
	if(type!=GRADER_TYPE && type!=WRITER_TYPE)
		return null;
	return new PaperSearchQuery(){
		/** message is a text description of the result of the query*/
		private String message="";
		private String fullText=null;
		
		//Vector of most recently retrieved papers for searching
		private Vector papers=null;
		public boolean transmit(){
			return transmit(Constants.getGraderAddress(),Constants.getWriterAddress());
		}
		public boolean transmit(String gradAddy,String writeAddy){
		String s=null;
		String complete=completed;
		Properties p = new Properties();
		
		// The role decides three things: the passCode default, whether the ID goes out as graderID
		// or writerID, and which address is used.
		if(type==WRITER_TYPE){
		addDefaultWriterProperties(p);
		}else if(type==GRADER_TYPE){
		addDefaultGraderProperties(p);
		}
		if(ungradedOnly){
			p.setProperty("command","getPaperUngradedID");
		}else{
			p.setProperty("command","getPaperID");
		}
		if(type==GRADER_TYPE)
			p.setProperty("graderID",ID);
		else if(type==WRITER_TYPE)
			p.setProperty("writerID",ID);
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		
		//send wagIDs as delimited string
		StringBuffer pID = new StringBuffer();
		// IDs are joined with ",,," and no trailing delimiter, so 4, 9 and 12 become "4,,,9,,,12".
		// A non-null but empty Vector still sends writerAsGraderID as "", while null leaves the
		// property out.
		if(wagID!=null){
		for(int i=0;i<wagID.size();i++){
			pID.append(wagID.get(i));
			if(i!=(wagID.size()-1))
			pID.append(",,,");
		}
		p.setProperty("writerAsGraderID",pID.toString());
		}
		//add lastname
		if(lastName!=null)
			p.setProperty("lastName",lastName);
			
		//add student ID
		if(studentIdent!=null)
			p.setProperty("studentIdent",studentIdent);
			
		//Add email
		if(email!=null)
			p.setProperty("email",email);
			
		//add courseID
		if(c!=null)
			p.setProperty("courseID",Long.toString(c.getCourseID()));
		// ungradedOnly forces completed to "N", overriding whatever was passed in completed.
		if(ungradedOnly)
			complete="N";
		if(complete!=null)
			p.setProperty("completed",complete);
		//assignIDs
		pID = new StringBuffer();
		// Same joining rule as the writer-as-grader IDs: ",,," between items, and an empty Vector
		// sends assignID as "".
		if(aID!=null){
		for(int i=0;i<aID.size();i++){
			pID.append(aID.get(i));
			if(i!=(aID.size()-1))
			pID.append(",,,");
		}
		p.setProperty("assignID",pID.toString());
		}
		
		//set up submitquery object
		SubmitQuery sq=null;
		if(type==GRADER_TYPE)
			sq = new SubmitQuery(p,gradAddy);
		else if(type==WRITER_TYPE)
			sq = new SubmitQuery(p,writeAddy);
		//submit query
		StringBuffer text = new StringBuffer();
		try{
			s=sq.submit();
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During get paper IDs.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During get paper IDs.)").toString();
			return false;
		}
		IDResultReader IDrr = new IDResultReader(s); //read results
		try{
			IDrr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Paper ID query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Paper ID query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getPaperSearch","Paper ID query returned in unknown format.");
			return false;
		}

		boolean status=IDrr.getStatus();

		//if the status was bad return it to the user with the error message
		if(!status){
			message=IDrr.getBody();
			fullText=text.toString();
			return false;
		}
		///Paper ID found
		
		String paperIDString=IDrr.getBody();
		// An empty ID list is a successful search with no hits. The header request is skipped and
		// getPapers returns an empty Vector.
		if(paperIDString.equals("")){
			fullText=text.toString();
			papers=new Vector();
			return true;
		}
		p = new Properties();
		if(type==WRITER_TYPE){
		addDefaultWriterProperties(p);
		}else if(type==GRADER_TYPE){
		addDefaultGraderProperties(p);
		}
		p.setProperty("command","getPaperHeader");
		if(type==GRADER_TYPE)
			p.setProperty("graderID",ID);
		else if(type==WRITER_TYPE)
			p.setProperty("writerID",ID);
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		p.setProperty("paperID",IDrr.getBody());
		byte[] sbq = null;
		if(type==GRADER_TYPE)
			sq = new SubmitQuery(p,gradAddy);
		else if(type==WRITER_TYPE)
			sq = new SubmitQuery(p,writeAddy);
		try{
			sbq=sq.submitBinary(null);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During get paper header.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During get paper header.)").toString();
			return false;
		}
		//Extract the first segment of the result byte array, which contains the server generated properties
		//containing the success or failure status
		byte[] pro = DualByteArray.extractFirst(sbq);
		//Convert it to a Properties object
		Properties props = DualByteArray.toProperties(pro);
		// Only the exact string "SUCCESS" counts as success. Otherwise the message property holds
		// a result string, and ResultReader parses it for the error text.
		if(!props.getProperty("status").equals("SUCCESS")){
			ResultReader rr2 = new ResultReader(new String(props.getProperty("message")));
			try{
				rr2.parse();
			}catch(ParseResultException e){
				System.out.println(e);
				message="Paper Header query returned in an unknown format.  Please notify an administrator.";
				fullText=new ResultWriter(false,"","Paper Header query returned in an unknown format.  Please notify an administrator.").toString();
				TransmissionHandler.sendMessageToDebugFile("Error in getPaperSearch","Paper Header query returned in an unknown format.");
				return false;	
			}
			message=rr2.getBody();
			fullText=text.toString();
			return false;
		}
		Blaise_Paper pap=null;
		byte[] pape = null;
		int numEntries = DualByteArray.getNumEntries(sbq);
		// papers is assigned only here or for an empty result, so after an earlier failure
		// getPapers returns what a previous transmit left, or null at first.
		papers=new Vector();
		for(int i=1;i<=numEntries;i++){
		// The counter i runs 1..numEntries while the extracted positions run 2..numEntries+1. This
		// skips the leading block that extractFirst already turned into the status Properties.
		pape=DualByteArray.extractNth(sbq,(i+1)); //Extract the nth item from the dual byte array
			try{
				pap=BlaiseFile.byteArrayToPaper(pape); //wrap it back up in an object
				
			} catch(IOException e) {
				System.out.println(e);
				message="Paper Header query returned in an unknown format.  Please notify an administrator.";
				fullText=new ResultWriter(false,"","Paper Header query returned in an unknown format.  Please notify an administrator.").toString();
				TransmissionHandler.sendMessageToDebugFile("Error in getPaperSearch","Paper Header query returned in an unknown format.");
				return false;
			}
			papers.add(pap);
		}
		return true;
		
		}
	//getMessage returns the message from the transmission.
		//@return - String- String representation of server message.
		public String getMessage(){return message;}

		/** getFullText returns the full text returned by the server
		*/
		public String getFullText(){return fullText;}

		/** getPapers returns the papers found by the search*/
		public Vector getPapers(){return papers;}
	};
	}
	
/** getCheckOutPaperQuery will collect the full paper object from the server.
* Thereby allowing us to run the PaperSearchQuery with a fairly large base number of papers
* and then only collect the actual papers we want later.
* The paperID's to return are sent in a vector.  Returns a Vector of papers
* @param paperIDs - Vector - vector of longPaper ID types
* @param type - int - type of user (Writer or Grader)
* @return - CheckOutPapersQuery
*/
public static CheckOutPapersQuery getCheckOutPapers(final Vector paperIDs, final int type){
	return new CheckOutPapersQuery(){
		String fullText=null;
		/** message is a text description of the result of the query*/
		private String message="";
		//Vector of most recently downloaded paper
		private Vector papers=null;
		// Holds the ID being checked out, so after a failure it names the paper that failed.
		Long paperID = null;
		public boolean transmit(){
			return transmit(Constants.getGraderAddress(),Constants.getWriterAddress());
		}
		public boolean transmit(String gradAddy,String writeAddy){
			//Create a property for the query to the server
			papers=new Vector();
			// An empty paperIDs returns true with no request sent and an empty papers Vector, even
			// for an invalid type, since the type is only checked inside the loop.
			for(int j=0;j<paperIDs.size();j++){
				Properties p = new Properties();
				if(type==GRADER_TYPE)
					addDefaultGraderProperties(p);
				else if(type==WRITER_TYPE)
					addDefaultWriterProperties(p);
				else{
					message="An invalid type was sent in. (During check out papers: paper"+j+" out of "+paperIDs.size()+")";
					fullText=new ResultWriter(false,"","An invalid type was sent in. (During check out papers: paper"+j+" out of "+paperIDs.size()+")").toString();
					TransmissionHandler.sendMessageToDebugFile("Error in getCheckoutPapers",message);
					return false;
				}
				p.setProperty("command","checkOutPaper");
				if(type==GRADER_TYPE)
					p.setProperty("graderID",TransmissionHandler.ID);
				else if(type==WRITER_TYPE)
					p.setProperty("writerID",TransmissionHandler.ID);
				p.setProperty("myUserName",userName);
				p.setProperty("myEPass",ePass);
				p.setProperty("myUniversityID", universityID);
				
				// Elements must be Long; anything else throws ClassCastException here.
				paperID=(Long)paperIDs.get(j);
				p.setProperty("paperID",paperID.toString());
				SubmitQuery sq=null;
				if(type==GRADER_TYPE)
					sq = new SubmitQuery(p,gradAddy);
				else if(type==WRITER_TYPE)
					sq = new SubmitQuery(p,writeAddy);
				byte[] sbq=null;
				try{
					sbq=sq.submitBinary(null);
				}catch(IOException e){
					System.out.println(e);
					message="An error occurred when trying to connect to the server. (During check out papers: paper"+j+" out of "+paperIDs.size()+")";
					fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During check out papers: paper"+j+" out of "+paperIDs.size()+")").toString();
					return false;
				}
				//Extract the first segment of the result byte array, which contains the server generated properties
				//containing the success or failure status
				byte[] pro = DualByteArray.extractFirst(sbq);
				//Convert it to a Properties object
				Properties props = DualByteArray.toProperties(pro);
				// The first paper that fails ends transmit with false. Papers from earlier IDs
				// stay in getPapers, and fullText is left unchanged.
				if(!props.getProperty("status").equals("SUCCESS")){
					String s=props.getProperty("message");
					ResultReader rr = new ResultReader(s);
					try{
					rr.parse();
					}catch(ParseResultException e){
						System.out.println(e);
						message="Check out paper query returned in an unknown format.  Please notify an administrator.";
						fullText=new ResultWriter(false,"","Check out paper query returned in an unknown format.  Please notify an administrator.").toString();
						TransmissionHandler.sendMessageToDebugFile("Error in getCheckoutPapers","Check out paper query returned in an unknown format.");
						return false;
					}
					message=rr.getBody();
					return false;
				}
				Blaise_Paper pap=null;
				byte[] pape = null;
				int numEntries = DualByteArray.getNumEntries(sbq);
				// One reply may carry several papers, and all of them are added in order.
				for(int i=1;i<=numEntries;i++){
				// Positions 2..numEntries+1 hold the papers; the leading status block was read
				// above.
				pape=DualByteArray.extractNth(sbq,(i+1)); //Extract the nth item from the dual byte array
					try{
						pap=BlaiseFile.byteArrayToPaper(pape); //wrap it back up in an object
						
					} catch(IOException e) {
						System.out.println(e);
						message="Paper Header query returned in an unknown format.  Please notify an administrator.";
						fullText=new ResultWriter(false,"","Paper Header query returned in an unknown format.  Please notify an administrator.").toString();
						TransmissionHandler.sendMessageToDebugFile("Error in getCheckoutPapers","Paper Header query returned in an unknown format.");
						return false;
					}
					papers.add(pap);
				}
			}//end of looping through papers
			return true;
		}
		//getMessage returns the message from the transmission.
		//@return - String- String representation of server message.
		public String getMessage(){return message;}

		/** getFullText returns the full text returned by the server
		*/
		public String getFullText(){return fullText;}

		/** getPapers returns the papers retrived by transmit
		*/
		public Vector getPapers(){return papers;}
	};//end of class

}
/** getCheckInPapers will send the full paper object to the server.
* File transfer of papers occurs in a byte array sent over DualByteArray from the transmitter/reader classes
* @param paper - Blaise_Paper - Blaise_Paper Object
* @param type - int - type of user (Writer or Grader)
* @return - TransmissionQuery 
*/
public static TransmissionQuery getCheckInPapers(final Blaise_Paper paper, final int type){
	return new TransmissionQuery(){
		String fullText=null;
		private String message="";
		public boolean transmit(){
			return transmit(Constants.getGraderAddress(),Constants.getWriterAddress());
		}
		public boolean transmit(String gradAddy,String writeAddy){
			//Create a property for the query to the server
			Properties p = new Properties();
			if(type==GRADER_TYPE)
				addDefaultGraderProperties(p);
			else if(type==WRITER_TYPE)
				addDefaultWriterProperties(p);
			else{
				// An invalid type fails before anything is sent.
				message="An invalid type was sent in. (During check in paper)";
				fullText=new ResultWriter(false,"","An invalid type was sent in. (During check in paper)").toString();
				return false;
			}
			//Load the properties
			p.setProperty("command","checkInPaper");
			if(type==GRADER_TYPE)
				p.setProperty("graderID",ID);
			else if(type==WRITER_TYPE)
				p.setProperty("writerID",ID);
			p.setProperty("myUserName",userName);
			p.setProperty("myEPass",ePass);
			p.setProperty("myUniversityID", universityID);
			//Set up the SubmitQuery object
			SubmitQuery sq=null;
			if(type==GRADER_TYPE)
				sq = new SubmitQuery(p,gradAddy);
			else if(type==WRITER_TYPE)
				sq = new SubmitQuery(p,writeAddy);
			//Submit Query
			byte[] sbq=null;
			try{
				sbq=sq.submitBinary(paper);
			}catch(IOException e){
				System.out.println(e);
				message="An error occurred when trying to connect to the server. (During check in papers.)";
				fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During check in papers.)").toString();
				return false;
			}
			//Convert Binary Transmission back into property object
			//Extract the first segment of the result byte array, which contains the server generated properties
				//containing the success or failure status
			byte[] b = DualByteArray.extractFirst(sbq);
			//Convert it to a Properties object
			p = DualByteArray.toProperties(b);	
			// The message property is parsed on success and failure alike, so the server's body
			// text ends up in getMessage either way. fullText stays null on every path that
			// reaches the server.
			String s=p.getProperty("message");	
			ResultReader rr = new ResultReader(s);
			try{
			rr.parse();
			}catch(ParseResultException e){
				System.out.println(e);
				message="Check in paper query returned in an unknown format.  Please notify an administrator.";
				fullText=new ResultWriter(false,"","Check in paper query returned in an unknown format.  Please notify an administrator.").toString();
				TransmissionHandler.sendMessageToDebugFile("Error in getCheckinPapers","Check in paper query returned in an unknown format.");
				return false;
			}
			boolean status=rr.getStatus();
			message=rr.getBody();
			return status;
		}
		//getMessage returns the message from the transmission.
		//@return - String- String representation of server message.
		public String getMessage(){return message;}

		/** getFullText returns the full text returned by the server
		*/
		public String getFullText(){return fullText;}
	};//end of class
}


/** getWriterLogin creates a loginQuery for the provided information.  This query checks the 
* userName/password pair against the database to ensure the person requesting to login is a valid user.	Only
* information for this specific login is returned, i.e courses, grader etc. are all defaulted to include 
* only courses in which user x has been registerd as the writer.
* @param uName - String - the userName provided by the user
* @param pass - String - the password provided by the user
* @param uniID - String - the University ID number of the user 
* @return - a loginQuery object that is properly filled with data provided by the user and
* ready to be transmitted to the database.
*/
public static WriterLoginQuery getWriterLogin(String uName, String pass, String uniID){
ePass=Encryption.encryptPassword(pass);
userName=uName;
universityID=uniID;
return	new WriterLoginQuery(){

	/** message is a text description of the result of the query*/
		private String message="";
		/** courses is a Vector of Course's pertaining to the user*/
		private Vector courses=null;
		/** pastCourses are the courses from the user's past semesters
		*/
		private Vector pastCourses=null;
		/** currentCourses are the courses from the user's current semester*/
		private Vector currentCourses=null;
		/** full text returned from server */
		private String fullText=null;
		private Vector wags=null;
		private Writer writer=null;
		private Vector assignments=null;
	private DraftStructure ds=null;
	
	/** transmit gets the courses from the database */
		public boolean transmit(){
			 return transmit(Constants.getGraderAddress(),Constants.getWriterAddress());
		}
		public boolean transmit(String gradAddy,String writeAddy){
	
		Properties p = new Properties();
		p.setProperty("command","validateWriterLogin");
		addDefaultWriterProperties(p);
		p.setProperty("userName",TransmissionHandler.userName);
		p.setProperty("password",TransmissionHandler.ePass);
		p.setProperty("universityID", universityID);
		// Writer login sends every request to writeAddy; gradAddy is ignored.
		SubmitQuery sq = new SubmitQuery(p,writeAddy);
		String s=null;
		StringBuffer text = new StringBuffer();
		//submit query to server
		try{
			s=sq.submit();
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During u/p validation.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During u/p validation.)").toString();
			return false;
		}
		ResultReader rr = new ResultReader(s); //read results
		try{
			rr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Validation query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Validation query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Validation query returned in an unknown format.");
			return false;
		}
	//Transmission made and info read, see what results were returned
	//validate the user's username/password
	boolean status=rr.getStatus();
	
	//if the status was bad return it to the user with the error message
	if(!status){
		message=rr.getBody();
				fullText=text.toString();
				return false;
	}
		
	//Valid User
	
	ID=rr.getBody();
	// ID now holds the validation reply body and is sent as writerID from here on.
	p = new Properties();
	addDefaultWriterProperties(p);
	p.setProperty("command","getWriter");
	p.setProperty("writerID",ID);
	p.setProperty("myUserName",userName);
	p.setProperty("myEPass",ePass);
	p.setProperty("myUniversityID", universityID);
	sq = new SubmitQuery(p,writeAddy);
	try{
		s=sq.submit();
		text.append("\n");
		text.append(s);
	}catch(IOException e){
		System.out.println(e);
		message="An error occurred when trying to connect to the server. (During get writer info.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During get writer info.)").toString();
			return false;
	}
	TableResultReader trr = new TableResultReader(s); //read results
		try{
			trr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Writer information query returned in an unknown format.  Please notify an administrator.";
		fullText=new ResultWriter(false,"","Writer information query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Writer information query returned in unknown format.");
			return false;
		}
		//Transmission made and info read, see what results were returned
		status=trr.getStatus();
		//if the status was bad return it to the user with the error message
		if(!status){
			message=trr.getBody();
			fullText=text.toString();
			return false;
		}
		// Moves to the first row. Only that row becomes the Writer.
		trr.next();
		long wID=0;
		int uID=0;
		String studentIdent=null;
		String firstName=null;
		String lastName=null;
		String uName=null;
		String email=null;
		String uNameType=null;
		Date cDate=null;
		try{
		wID=Long.parseLong(trr.getCell("writerID"));
		uID=Integer.parseInt(trr.getCell("universityID"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		cDate=sdf.parse(trr.getCell("creationDate"));
		firstName=trr.getCell("firstName");
		lastName=trr.getCell("lastName");
		uName=trr.getCell("userName");
		email=trr.getCell("email");
		studentIdent=trr.getCell("studentIdentifier");
		uNameType=trr.getCell("userNameType");
		}catch(NumberFormatException e){
			System.out.println(e);
			message="Writer information query returned in an unknown format.  Please notify an administrator. (Number formats)";
			fullText=new ResultWriter(false,"","Writer information query returned in an unknown format.  Please notify an administrator. (Number formats)").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Writer information query returned in unknown number format.");
			return false;
		}catch(ParseException e){
			System.out.println(e);
			message="Writer information query returned in an unknown format.  Please notify an administrator. (Date formats)";
			fullText=new ResultWriter(false,"","Writer information query returned in an unknown format.  Please notify an administrator. (Date formats)").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Writer information query returned in unknown Date format.");
			return false;
		}
		
		
		//Getting wag IDs
		p = new Properties();
		addDefaultWriterProperties(p);
		p.setProperty("command","getWriterAsGraderID");
		p.setProperty("writerID",ID);
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,writeAddy);
		//submit query
		try{
			s=sq.submit();
			text.append("\n");
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During writer as grader ID lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During writer as grader ID lookup.)").toString();
			return false;
		}
		IDResultReader IDrr = new IDResultReader(s); //read results
		try{
			IDrr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="writer as grader ID query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","writer as grader ID query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Writer as grader ID query returned in unknown format.");
			return false;
		}
		//Transmission made and info read, see what results were returned
		status=IDrr.getStatus();
		//if the status was bad return it to the user with the error message
		if(!status){
			message=IDrr.getBody();
			fullText=text.toString();
			return false;
		}
		Vector wagIDs = new Vector();
			// Each ID in the reply becomes a Long in wagIDs, in reply order, and is stored in the
			// Writer.
			while(IDrr.next()){
				wagIDs.add(new Long(IDrr.getCurrentID()));
			}
		// writer is built only after the wag IDs load, so a failure before this point leaves
		// getWriter null.
		writer=new Writer(wID,uID,studentIdent,firstName,lastName,uName,email,uNameType,cDate,wagIDs);
		
		//get the course ids
		p = new Properties();
		addDefaultWriterProperties(p);
		p.setProperty("command","getCourseID");
		p.setProperty("writerID",ID);
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,writeAddy);
		//submit query
		try{
			s=sq.submit();
			text.append("\n");
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During course ID lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During course ID lookup.)").toString();
			return false;
		}
		IDrr = new IDResultReader(s); //read results
		try{
			IDrr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="course ID query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","course ID query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","course ID query returned in unknown format.");
			return false;
		}
		//Transmission made and info read, see what results were returned
		status=IDrr.getStatus();
		//if the status was bad return it to the user with the error message
		if(!status){
			message=IDrr.getBody();
			fullText=text.toString();
			return false;
		}
		///getting course info
		//get the courses from the registration
		p = new Properties();
		addDefaultWriterProperties(p);
		p.setProperty("command","getCourse");
		p.setProperty("writerID",ID);
		p.setProperty("courseID",IDrr.getBody());
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,writeAddy);
		//submit query
		try{
			text.append("\n");
			s=sq.submit();
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During course lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During course lookup.)").toString();
			return false;
		}
		trr = new TableResultReader(s); //read results
		try{
			trr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Course information query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Course information query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Course information query returned in unknown format.");
			return false;
		}

		status=trr.getStatus();

		//if the status was bad return it to the user with the error message
		if(!status){
			message=trr.getBody();
			fullText=text.toString();
			return false;
		}
		
		try{
			courses=TransmissionHandler.getCourses(trr,TransmissionHandler.WRITER_TYPE);
		}catch(NumberFormatException e){
			System.out.println(e);
			message="Course information query returned in an unknown format.  Please notify an administrator. (Number formats)";
			fullText=new ResultWriter(false,"","Course information query returned in an unknown format.  Please notify an administrator. (Number formats)").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Course information query returned in unknown number format");
			return false;
		}	
		// pastCourses is created but nothing is ever added to it for writers, so getPastCourses
		// returns an empty Vector after a writer login.
		currentCourses=new Vector();
		pastCourses=new Vector();
		
		// Writers see both current and past courses as current courses
		for(int i=0;i<courses.size();i++){
			Course c = (Course) courses.elementAt(i);
			if(c.getIsCurrent().equals("Y")){
			currentCourses.add(c);
			}else if(c.getIsCurrent().equals("N")){
			currentCourses.add(c);
			}
		// Get Assignments for this course
		//Get ID's then full objects
		p = new Properties();
		addDefaultWriterProperties(p);
		p.setProperty("courseID",Long.toString(c.getCourseID()));
		p.setProperty("command","getAssignID");
		p.setProperty("writerID",ID);
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,writeAddy);
		//submit query
		try{
			s=sq.submit();
			text.append("\n");
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During assignment ID lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During assignment ID lookup.)").toString();
			return false;
		}
		IDrr = new IDResultReader(s); //read results
		try{
			IDrr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Assignment ID query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Assignment ID query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Assignment ID query returned in unknown format.");
			return false;
		}

		status=IDrr.getStatus();

		//if the status was bad return it to the user with the error message
		if(!status){
				message=IDrr.getBody();
				fullText=text.toString();
				TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin",message);
				return false;
		}
		///getting assignment info
		//get the assignments from the registration
		p = new Properties();
		addDefaultWriterProperties(p);
		p.setProperty("command","getAssignment");
		p.setProperty("writerID",ID);
		p.setProperty("assignID",IDrr.getBody());
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,writeAddy);
		//submit query
		try{
			text.append("\n");
			s=sq.submit();
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During assignment lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During assignment lookup.)").toString();
			return false;
		}
		trr = new TableResultReader(s); //read results
		try{
			trr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Assignment information query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Assignment information query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Assignment information query returned in unknown format.");
			return false;
		}

		status=trr.getStatus();

		//if the status was bad return it to the user with the error message
		if(!status){
			message=trr.getBody();
				fullText=text.toString();
			return false;
		}

		try{
		assignments=TransmissionHandler.getAssignments(trr,TransmissionHandler.WRITER_TYPE);
		}catch(NumberFormatException e){
			System.out.println(e);
			message="Assignment information query returned in an unknown format.  Please notify an administrator. (Number formats)";
			fullText=new ResultWriter(false,"","Assignment information query returned in an unknown format.  Please notify an administrator. (Number formats)").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Assignment information query returned in unknown number format");
			return false;
		}
	
	//getting draft Structure info
	for(int j=0;j<assignments.size();j++){
		Assignment a = (Assignment)assignments.elementAt(j);
		p = new Properties();
		addDefaultWriterProperties(p);
		p.setProperty("assignID",Long.toString(a.getAssignID()));
		p.setProperty("command","getDraftStructureID");
		p.setProperty("writerID",ID);
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,writeAddy);
		//submit query
		try{
			s=sq.submit();
			text.append("\n");
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During draft structure ID lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During draft structure ID lookup.)").toString();
			return false;
		}
		IDrr = new IDResultReader(s); //read results
		try{
			IDrr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Draft Structure ID query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Draft Structure ID query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Draft Structure ID query returned in unknown format.");
			return false;
		}

		status=IDrr.getStatus();

		//if the status was bad return it to the user with the error message
		if(!status){
				message=IDrr.getBody();
				fullText=text.toString();
				return false;
		}
		///getting draft structure info
		Vector vds = new Vector();
		p = new Properties();
		addDefaultWriterProperties(p);
		p.setProperty("command","getDraftStructure");
		p.setProperty("writerID",ID);
		p.setProperty("draftStructureID",IDrr.getBody());
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		sq = new SubmitQuery(p,writeAddy);
		//submit query
		try{
			text.append("\n");
			s=sq.submit();
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During draft structure lookup.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During draft structure lookup.)").toString();
			return false;
		}
		trr = new TableResultReader(s); //read results
		try{
			trr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Draft structure information query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Draft structure information query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Draft structure information query returned in unknown format");
			return false;
		}

		status=trr.getStatus();

		//if the status was bad return it to the user with the error message
		if(!status){
				message=trr.getBody();
				fullText=text.toString();
			return false;
		}
		try{
			vds = TransmissionHandler.getDraftStructure(trr,TransmissionHandler.WRITER_TYPE);
			}catch(NumberFormatException e){
                System.out.println(e);
                message="Draft structure information query returned in an unknown format.  Please notify an administrator. (Number formats)";
				fullText=new ResultWriter(false,"","Draft structure information query returned in an unknown format.  Please notify an administrator. (Number formats)").toString();
                TransmissionHandler.sendMessageToDebugFile("Error in getWriterLogin","Draft structure information query returned in unknown number format.");
                return false;
        	}
		a.setDraftStructure(vds);
		c.addAssignment(a);
		}
	}
		fullText=text.toString();
		return status;
	}
	//getMessage returns the message from the transmission.
	//@return - String- String representation of server message.
	public String getMessage(){return message;}

		/** getFullText returns the full text returned by the server
		*/
		public String getFullText(){return fullText;}
		/** getCourses returns the current Course vector that is stored in the
		 * object.
		 * @return - Vector- Vector of Course objects.
		*/
		public Vector getCourses(){
			return currentCourses;
		}
		/** getpastCourses returns the old Course vector that is stored in the
		 * object.
		 * @return - Vector- Vector of Course objects.
		*/
		public Vector getPastCourses(){
			return pastCourses;
		}
		/** getAllCourses returns the vector of all courses that is stored in the
		 * object.
		 * @return - Vector- Vector of Course objects.
		*/
		public Vector getAllCourses(){
			return courses;
		}
		
		//getWriter returns the writer object for the writer that logsin
		public Writer getWriter(){
			return writer;
		}//end of class
};//end of WriterLoginQuery function
}
/** getSubmitPaper controls sending the paper to the server.  
* This function takes the Paper object and includes all of the neccessary data
* for the paper to be uniquely identified by the server. It sends the paper to the server and the server
* adds it to the database. The server sends back the new unique IDs: PaperID,
* DraftIDs.  This ID information is then recorded in the Paper object to reflect the objects new unique ID.
* @param b - Blaise_Paper - Blaise_Paper Object returned from getPaper
* @return - SubmitPaperQuery - a manageable object to run the query
*/
public static SubmitPaperQuery getSubmitPaper(final Blaise_Paper b){
	return new SubmitPaperQuery(){
		/** paper is the object connect to ID set by the database*/
		Blaise_Paper paper=null;
		
		/** message is a text description of the result of the query*/
		private String message="";
		/** Full text returned from the server*/
		private String fullText=null;
		public boolean transmit(){
			return transmit(Constants.getGraderAddress(),Constants.getWriterAddress());
		}
		public boolean transmit(String gradAddy, String writeAddy){
			Properties p = new Properties();
			// This is always a writer request to writeAddy; gradAddy is ignored.
			addDefaultWriterProperties(p);
			p.setProperty("command","submitPaper");
			p.setProperty("writerID",TransmissionHandler.ID);
			p.setProperty("myUserName",userName);
			p.setProperty("myEPass",ePass);
			p.setProperty("myUniversityID", universityID);
			byte[] sbq=null;
			SubmitQuery sq = new SubmitQuery(p,writeAddy);
			String s=null;
			//submit query to server
			try{
				sbq=sq.submitBinary(b);
			}catch(IOException e){
				System.out.println(e);
				message="An error occurred when trying to connect to the server. (During submit paper.)";
				fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During submit paper.)").toString();
				return false;
			}
			//Extract the first segment of the result byte array, which contains the server generated properties
			//containing the success or failure status
			byte[] by = DualByteArray.extractFirst(sbq);
			//Convert it to a Properties object
			p = DualByteArray.toProperties(by);
			s=p.getProperty("message");
			SPResultReader SPrr = new SPResultReader(s); //read results
			try{
				SPrr.parse();
			}catch(ParseResultException e){
				System.out.println(e);
				message="Submit paper query returned in an unknown format.  Please notify an administrator.";
		fullText=new ResultWriter(false,"","Submit paper query returned in an unknown format.  Please notify an administrator.").toString();
				TransmissionHandler.sendMessageToDebugFile("Error in getSubmitPaper","Submit paper query returned in unknown format.");
				return false;
			}
			//Transmission made and info read, see what results were returned

			boolean status=SPrr.getStatus();

			//if the status was bad return it to the user with the error message
			if(!status){
				// On a server-reported failure fullText is left as it was, which is null on the
				// first transmit. Only message carries the server text.
				message=SPrr.getBody();
				return false;
			}
			// paper is set only after the server reports success, so getUpdatedPaper returns null
			// after any failed transmit.
			paper=b;
			
			//updating ID numbers
			String pID = SPrr.getPaperID();
			//if new paper on sever
			if(pID!=null){
				//update paper ID
				paper.setPaperID(pID);
			}
			// The drafts are read from b itself, so the ID updates below change the caller's own
			// paper object. getUpdatedPaper returns that same object.
			Vector drafts = paper.getDrafts();
			int numDrafts = drafts.size();
			int emptyCount=0;
			// count the drafts that have no ID yet
			for(int i=0;i<numDrafts;i++){
				Blaise_Draft d=(Blaise_Draft)drafts.get(i);
				// A draft counts as new only when its ID is exactly the empty string.
				if(d.getDraftID().equals("")){
					emptyCount++;
				}
			}
			// This count check runs before any draft ID is assigned, so a mismatch leaves every
			// draft unchanged. The new paper ID set just above has already been written into b by
			// this point.
			if(emptyCount!=SPrr.getNumberOfDraftIDs()){
				System.out.println("emptyCount:"+emptyCount+" numberOfDraftIDs():"+SPrr.getNumberOfDraftIDs());
				message="An error occurred during paper submission (draft counts don't equal).  Please notify an administrator.";
		fullText=new ResultWriter(false,"","An error occurred during paper submission (draft counts don't equal).  Please notify an administrator.").toString();
				TransmissionHandler.sendMessageToDebugFile("Error in getSubmitPaper","An error occurred during paper submission: draft counts don't equal.");
				return false;
			}
			// Server draft IDs go out in draft order, only to drafts whose ID is still "". For
			// example, drafts with IDs "7", "", "" and server IDs X, Y end up as "7", X, Y. A
			// draft that already has an ID keeps it and uses up no server ID.
			int currentIDIndex=0;
			for(int i=0;i<numDrafts;i++){
				Blaise_Draft d = (Blaise_Draft)drafts.get(i);
				if(d.getDraftID().equals("")){
					d.setDraftID(SPrr.getDraftID(currentIDIndex));
					currentIDIndex++;
				}
				// A null pID means the server sent no new paper ID, so each draft keeps the paper
				// ID it already has.
				if(pID!=null){
					d.setPaperID(pID);
				}
			}
			return true;
		}
		//getMessage returns the message from the transmission.
		//@return - String- String representation of server message.
		public String getMessage(){return message;}

		/** getFullText returns the full text returned by the server
		*/
		public String getFullText(){return fullText;}

		
		/** getUpdatedPaper returns the paper updated with the IDs set by the server*/
		public Blaise_Paper getUpdatedPaper(){return paper;}
	};
}

/** getPaperDownload is a query that downloads the papers from the server,
* putting them into Blaise_Paper Objects and returns a vector of Blaise_Paper
* Objects.  PaperIDs for the specific papers are gotten from paperSearches.
* The papers to be downlaoded should be merged beforehand into a PaperID Vector
* The value of the Vector's should be Long types representing the longs of the Papers
* to be downloaded.
* @param paperIDs - Vector - vector of longPaper ID types
* @param type - int - type of user (Writer or Grader)
* @return - PaperDownloadQuery - query collecting a Vector of Blaise_Paper objects, or null if the type is invalid.
*/
public static PaperDownloadQuery getPaperDownload(final Vector paperIDs, final int type){
	if(type!=GRADER_TYPE && type!=WRITER_TYPE)
		return null;
	return new PaperDownloadQuery(){
		/** Vector of Blaise_Paper objects, each object is completely loaded*/
		Vector papers=null;
		/** message is a text description of the result of the query*/
		private String message="";
		private String fullText=null;
		// Holds the ID currently being downloaded, so after a failed transmit it names the paper
		// that failed.
		public Long theID=null;				
		 public boolean transmit(){
			 return transmit(Constants.getGraderAddress(),Constants.getWriterAddress());
		 }
		 public boolean transmit(String gradAddy,String writeAddy){
			// papers is reset on every transmit, so a second transmit discards the first result.
			papers=new Vector();
			//Looop through paperIDs and get the full paper object for each ID number
			for(int j=0;j<paperIDs.size();j++){
				Properties p = new Properties();
				p.setProperty("command","getPaperFull");
				//Decide what type of user and adds appropriate properties
				if(type==GRADER_TYPE){
					addDefaultGraderProperties(p);
					p.setProperty("graderID",ID);
				}else if(type==WRITER_TYPE){
					addDefaultWriterProperties(p);
					p.setProperty("writerID",ID);
				}
				p.setProperty("myUserName",userName);
				p.setProperty("myEPass",ePass);
				p.setProperty("myUniversityID", universityID);
				theID=(Long)paperIDs.get(j); //get current ID
				p.setProperty("paperID",theID.toString());
				SubmitQuery sq=null;
				if(type==GRADER_TYPE)
					sq = new SubmitQuery(p,gradAddy);
				else if(type==WRITER_TYPE)
					sq = new SubmitQuery(p,writeAddy);
				byte[] sbq=null;
				try{
					sbq=sq.submitBinary(null); //submit the query
				}catch(IOException e){
					System.out.println(e);
					message="An error occurred when trying to connect to the server during download of: paper"+j+" out of "+paperIDs.size();
					fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server during download of: paper"+j+" out of "+paperIDs.size()).toString();
					return false;
				}
				//Extract the first segment of the result byte array, which contains the server generated properties
				//containing the success or failure status
				byte[] firstPart = DualByteArray.extractFirst(sbq);
				//Convert it to a Properties object
				Properties prop = DualByteArray.toProperties(firstPart);
				// Only the exact string "SUCCESS" counts as success. On failure the message
				// property is parsed for the error text, and papers already downloaded stay in
				// getPapers.
				if(!prop.getProperty("status").equals("SUCCESS")){
					ResultReader rr = new ResultReader(prop.getProperty("message"));
					try{
						rr.parse();
					}catch(ParseResultException e){
						System.out.println(e);
						message="Get paper query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Get paper query returned in an unknown format.  Please notify an administrator.").toString();
						TransmissionHandler.sendMessageToDebugFile("Error in getPaperDownload","Get paper query returned in unknown format.");
						return false;
					}
					message=rr.getBody();
					return false;
					
				}
				Blaise_Paper pap=null;
				byte[] pape = null;
				int numEntries = DualByteArray.getNumEntries(sbq);
				for(int i=1;i<=numEntries;i++){
					// Positions 2..numEntries+1 hold the papers. One reply may carry several
					// papers, and each is added in order.
					pape=DualByteArray.extractNth(sbq,(i+1)); //Extract the nth item from the dual byte array
					try{
						pap=BlaiseFile.byteArrayToPaper(pape); //wrap it back up in an object
						
					} catch(IOException e) {
						System.out.println(e);
						message="Paper Header query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Paper Header query returned in an unknown format.  Please notify an administrator.").toString();
						TransmissionHandler.sendMessageToDebugFile("Error in getPaperDownload","Paper header query returned in unknown format.");
						return false;
					}
					papers.add(pap);
				}
			}//end of loop thru paperIDs
			return true;
		}
		   //getMessage returns the message from the transmission.
		
		//@return - String- String representation of server message.
		public String getMessage(){return message;}

		/** getFullText returns the full text returned by the server
		*/
		public String getFullText(){return fullText;}
		/** getPapers will return the vector of restored
		* Paper Objects*/
		public Vector getPapers(){return papers;}
		
	};//end of papertransmission
}
/** getStagePapers will send the full paper object to the server to be staged.
* File transfer of papers occurs in a byte array sent over DualByteArray from the transmitter/reader classes
* @param paper - Blaise_Paper - Blaise_Paper Object
* @param type - int - type of user (Writer or Grader)
* @return - TransmissionQuery 
*/
public static TransmissionQuery getStagePapers(final Blaise_Paper paper, final int type){
	return new TransmissionQuery(){
		String fullText=null;
		private String message="";
		public boolean transmit(){
			return transmit(Constants.getGraderAddress(),Constants.getWriterAddress());
		}
		public boolean transmit(String gradAddy,String writeAddy){
			//Create a property for the query to the server
			Properties p = new Properties();
			if(type==GRADER_TYPE)
				addDefaultGraderProperties(p);
			else if(type==WRITER_TYPE)
				addDefaultWriterProperties(p);
			p.setProperty("command","stagePaper");
			if(type==GRADER_TYPE)
				p.setProperty("graderID",ID);
			else if(type==WRITER_TYPE)
				p.setProperty("writerID",ID);
			p.setProperty("myUserName",userName);
			p.setProperty("myEPass",ePass);
			p.setProperty("myUniversityID", universityID);
			//Set up the SubmitQuery object
			SubmitQuery sq=null;
			if(type==GRADER_TYPE)
				sq = new SubmitQuery(p,gradAddy);
			else if(type==WRITER_TYPE)
				sq = new SubmitQuery(p,writeAddy);
			//Submit Query
			byte[] sbq=null;
			try{
				sbq=sq.submitBinary(paper);
			}catch(IOException e){
				System.out.println(e);
				message="An error occurred when trying to connect to the server. (During stage papers.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During stage papers.)").toString();
				return false;
			}
			//Convert Binary Transmission back into property object
			//Extract the first segment of the result byte array, which contains the server generated properties
				//containing the success or failure status
			byte[] b = DualByteArray.extractFirst(sbq);
			//Convert it to a Properties object
			p = DualByteArray.toProperties(b);	
			String s=p.getProperty("message");	
			ResultReader rr = new ResultReader(s);
			try{
			rr.parse();
			}catch(ParseResultException e){
				System.out.println(e);
				message="Stage paper query returned in an unknown format.  Please notify an administrator.";
				fullText=new ResultWriter(false,"","Stage paper query returned in an unknown format.  Please notify an administrator.").toString();
				TransmissionHandler.sendMessageToDebugFile("Error in getStagePapers","Stage paper query returned in unknown format");
				return false;
			}
			boolean status=rr.getStatus();
			message=rr.getBody();
			return status;
		}
		//getMessage returns the message from the transmission.
		//@return - String- String representation of server message.
		public String getMessage(){return message;}

		/** getFullText returns the full text returned by the server
		*/
		public String getFullText(){return fullText;}
	};
}
/** getSendStagedPapers asks the server for the staging IDs of the given courses and then
* has the server send the staged papers.
@param courseIDs = Vector of longs of Course IDs
@param type = user type
*/
public static TransmissionQuery getSendStagedPapers(final Vector courseIDs, final int type){
	return new TransmissionQuery(){
		String fullText=null;
		private String message="";
		public boolean transmit(){
			return transmit(Constants.getGraderAddress(),Constants.getWriterAddress());
		}
		public boolean transmit(String gradAddy, String writeAddy){
		String stagingIDString;
		StringBuffer sb = new StringBuffer();
		Properties p = new Properties();
		if(type==GRADER_TYPE)
			addDefaultGraderProperties(p);
		else if(type==WRITER_TYPE)
			addDefaultWriterProperties(p);
		//Loop through courseIDs and add them to a delimited string
		int size = courseIDs.size();
		
		StringBuffer text = new StringBuffer();
		// Elements must be Long and are joined with ",,,", so 3 and 8 give "3,,,8". An empty
		// Vector sends courseID as "".
		for(int i=0;i<size;i++){
			sb.append(((Long)courseIDs.get(i)).toString());
			if(i<size-1)
			sb.append(",,,");
			
		}
		
		//get the staging IDs for the courses
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		p.setProperty("command","getStagingID");
		
		p.setProperty("courseID",sb.toString());
		if(type==GRADER_TYPE)
			p.setProperty("graderID",ID);
		else if(type==WRITER_TYPE)
			p.setProperty("writerID",ID);
		// Only this staging ID lookup carries the status property; the sendStagedPaper request
		// below does not.
		p.setProperty("status","INCOMPLETE");
	
		SubmitQuery sq=null;
		if(type==GRADER_TYPE)
			sq = new SubmitQuery(p,gradAddy);
		else if(type==WRITER_TYPE)
			sq = new SubmitQuery(p,writeAddy);
		String s = new String();
		try{
			s=sq.submit();
			text.append(s);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During send staged papers.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During send staged papers.)").toString();
			return false;
		}
		IDResultReader IDrr = new IDResultReader(s); //read results
		try{
			IDrr.parse();
		}catch(ParseResultException e){
			System.out.println(e);
			message="Staging ID query returned in an unknown format.  Please notify an administrator.";
			fullText=new ResultWriter(false,"","Staging ID query returned in an unknown format.  Please notify an administrator.").toString();
			TransmissionHandler.sendMessageToDebugFile("Error in getSendStagedPapers","Staging ID query returned in unknown format");
			return false;

		}
		boolean status=IDrr.getStatus();
		if(!status){
			message=IDrr.getBody();
			fullText=text.toString();
			return false;
		}
			///Staging ID found
		Vector stage=null;
		stagingIDString=IDrr.getBody();
		// No staging IDs is a success with nothing to send, and the second request is skipped.
		if(stagingIDString.equals("")){
			fullText=text.toString();
			stage=new Vector();
			return true;
		}
		p = new Properties();
		if(type==GRADER_TYPE)
			addDefaultGraderProperties(p);
		else if(type==WRITER_TYPE)
			addDefaultWriterProperties(p);
		p.setProperty("myUserName",userName);
		p.setProperty("myEPass",ePass);
		p.setProperty("myUniversityID", universityID);
		p.setProperty("command","sendStagedPaper");
		if(type==GRADER_TYPE)
			p.setProperty("graderID",ID);
		else if(type==WRITER_TYPE)
			p.setProperty("writerID",ID);
		// The staging ID reply body is passed on unchanged.
		p.setProperty("stagingID",IDrr.getBody());
		
		sb = new StringBuffer();
		if(type==GRADER_TYPE)
			sq = new SubmitQuery(p,gradAddy);
		else if(type==WRITER_TYPE)
			sq = new SubmitQuery(p,writeAddy);
		byte[] sbq=null;
		try{
			sbq=sq.submitBinary(null);
		}catch(IOException e){
			System.out.println(e);
			message="An error occurred when trying to connect to the server. (During send staged papers.)";
			fullText=new ResultWriter(false,"","An error occurred when trying to connect to the server. (During send staged papers.)").toString();
			return false;
		}
		
			//Convert Binary Transmission back into property object
			//Extract the first segment of the result byte array, which contains the server generated properties
				//containing the success or failure status
			byte[] b = DualByteArray.extractFirst(sbq);
			//Convert it to a Properties object
			p = DualByteArray.toProperties(b);	
			s=p.getProperty("message");	
			ResultReader rr = new ResultReader(s);
			try{
			rr.parse();
			}catch(ParseResultException e){
				System.out.println(e);
				message="Send staged paper query returned in an unknown format.  Please notify an administrator.";
				fullText=new ResultWriter(false,"","Send staged paper query returned in an unknown format.  Please notify an administrator.").toString();
				TransmissionHandler.sendMessageToDebugFile("Error in getSendStagedPapers","Send staged paper query returned in an unknown format.");
				return false;
			}
			// The result of the second request alone decides the return value, and its body text
			// goes into message.
			status=rr.getStatus();
			message=rr.getBody();
			return status;
		}//end of transmit()
		//getMessage returns the message from the transmission.
		//@return - String- String representation of server message.
		public String getMessage(){return message;}

		/** getFullText returns the full text returned by the server
		*/
		public String getFullText(){return fullText;}
	};
}//end of sendStagePaper()
/** isOnline checks whether the server can be reached
* @return - boolean
*/
public static boolean isOnline(){
	try{
		// Only the grader address is probed. Any IOException counts as offline, including a
		// malformed address, since MalformedURLException is an IOException.
		URL url = new URL(Constants.getGraderAddress());
		HttpURLConnection c = (HttpURLConnection)url.openConnection();
		// Caching is off so a cached response cannot report the server as reachable.
		c.setUseCaches(false);
		// openConnection alone does not contact the server; getContent forces the request and
		// reads the response.
		c.getContent();
		c.disconnect();
		return true;
	}catch(java.io.IOException e){
		return false;
	}
}
/** addDefaultGraderProperties needed in all query submission add grader version information*/
static void addDefaultGraderProperties(Properties p){
// Every request gets these defaults. The grader and writer helpers differ only in passCode, so
// using the wrong helper sends the other role's passCode. No key here is set anywhere else, so
// calling this before or after the other setProperty calls gives the same result.
p.setProperty("version","2");
p.setProperty("passCode","2");
}
/** addDefaultWriterProperties needed in all query submission add writer version information*/
static void addDefaultWriterProperties(Properties p){
p.setProperty("version","2");
p.setProperty("passCode","3");
}

/** getCourses from the table generated by the server and
cascades the data into course objects
@param type = writer or grader type (not used)
@param trr a TableResultReader that is preloaded with the data returned from the server
@return a vector of course objects */
static Vector getCourses(TableResultReader trr,int type)throws NumberFormatException{
		// Each row becomes one Course, in row order. A non-numeric courseID, universityID or year
		// throws NumberFormatException to the caller, which turns it into a failed login.
		Vector v = new Vector();
		while(trr.next()){
			String s = trr.getCell("courseID");
			long courseID = Long.parseLong(s);
			
			String contactInfo = trr.getCell("contactInfo");
			
			s = trr.getCell("universityID");
			int universityID = Integer.parseInt(s);
			
			String dept = trr.getCell("dept");
			
			String number = trr.getCell("number");
			
			String section = trr.getCell("section");
			
			String semester = trr.getCell("semester");
			
			s = trr.getCell("year");
			int year = Integer.parseInt(s);
			
			s = trr.getCell("numberGraders");
			
			String isCurrent = trr.getCell("isCurrent");
			Course c = new Course(courseID,contactInfo,universityID,dept,number,section,semester,year,null,isCurrent);
			v.add(c);
		}
		return v;
	}

/** getAssignments from the table generated by the server and
cascades the data into assignment objects
@param type = writer or grader type (not used)
@param trr a TableResultReader that is preloaded with the data returned from the server
@return a vector of assignment objects
@throws NumberFormatException if a number could not be parsed */
static Vector getAssignments(TableResultReader trr,int type){
	Vector v = new Vector();
	Assignment a = null;
	long aID=0,cID=0;
	String name=null;
	int numDrafts=0,assignNum=0;
	while(trr.next()){
		// Values are reset per row so nothing carries over from the previous row.
		aID=0;cID=0;name=null;numDrafts=0;assignNum=0;//temp vars for stripping data
		try{
		aID=Long.parseLong(trr.getCell("assignID"));
		cID=Long.parseLong(trr.getCell("courseID"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		name=trr.getCell("name");
		numDrafts=Integer.parseInt(trr.getCell("numDrafts"));
		assignNum=Integer.parseInt(trr.getCell("assignNum"));
		}catch(NumberFormatException e){
			System.out.println(e);
			// The exception is rethrown after printing so the login query can report a number
			// format error.
			throw e;
		}
		a=new Assignment(aID,cID,name,numDrafts,assignNum,null);
		v.add(a);
	}
	return v;
}
/** getDraftStructure from the table generated by the server and
cascades the data into draftStructure objects
@param type = writer or grader type (not used)
@param trr a TableResultReader that is preloaded with the data returned from the server
@return a vector of draftStructure objects
@throws NumberFormatException if a number or date could not be parsed */
static Vector getDraftStructure(TableResultReader trr,int type){
	Vector v=new Vector();
	DraftStructure ds = null;
	// One SimpleDateFormat serves all rows. It is local to this call, so no other thread shares
	// it.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
	long dsID=0;
	int dNum=0;
	long aID=0;
	String gradingType=null;
	Date ncDate=null;
	while(trr.next()){
		dsID=0;dNum=0;aID=0;gradingType=null;ncDate=null;
		try{
		dsID=Long.parseLong(trr.getCell("draftStructureID"));
		dNum=Integer.parseInt(trr.getCell("draftNum"));
		ncDate=sdf.parse(trr.getCell("noChangeDate"));
		aID=Long.parseLong(trr.getCell("assignID"));
		gradingType=trr.getCell("gradingType");
		}catch(NumberFormatException e){
			System.out.println(e);
			throw e;
		}catch(ParseException e){
			System.out.println(e);
			// A ParseException is rethrown as NumberFormatException, so callers need one catch for
			// both bad numbers and bad dates.
			throw new NumberFormatException(e.getMessage());
		}
		ds=new DraftStructure(dsID,dNum,aID,gradingType,ncDate);
		v.add(ds);
	}
	return v;
}
/**
 * Posts head and body as properties to a fixed debug address. A connection failure is only
 * printed, never thrown or returned, so logging never changes a query's result.
 */
public static void sendMessageToDebugFile(String head, String bod){
	Properties p = new Properties();
	p.setProperty("header",head);
	p.setProperty("body",bod);
	SubmitQuery sq = new SubmitQuery(p,"http://blaise.example/debugForward.txt");
	String s=null;
	try{
			s=sq.submit();
	}catch(IOException e){
		System.out.println(e);
	}
}

	//debug
	public static void main(String[] argv){
	// Needs exactly one argument, "writer" or "grader" in any letter case; any other single word
	// does nothing.
	if(argv.length!=1){
		System.out.println("usage TransmissionHandler writer|grader");
		return;
	}
	boolean status;
	Vector p;
	Blaise_Paper paper=null;
	FileInputStream fis=null;
	if(argv[0].equalsIgnoreCase("grader")){
		// The login runs first because it sets the static credentials and ID that every later
		// query sends.
		GraderLoginQuery rs = TransmissionHandler.getGraderLogin("grader_user","<grader-password>","1");
		System.out.println("GraderLoginQuery");
		status=rs.transmit();
		System.out.println("fullText="+rs.getFullText());
		System.out.println("status="+status);
		System.out.println("message="+rs.getMessage());
		Grader g = rs.getGrader();
		System.out.println("Grader="+g);
		System.out.println("Courses="+rs.getCourses());
		PaperSearchQuery psq = TransmissionHandler.getPaperSearch(false,null,null,null,null);
		System.out.println("PaperSearchQuery (all)");
			status=psq.transmit();
		System.out.println("fullText="+psq.getFullText());
		System.out.println("status="+status);
		System.out.println("message="+psq.getMessage());
		p=psq.getPapers();
		for(int i=0;i<p.size();i++){
		((Blaise_Paper)p.get(i)).print();
		}
		Vector c = rs.getCourses();
		// c.get(2) needs at least three current courses, otherwise Vector.get throws.
		psq = TransmissionHandler.getPaperSearch(true,null,null,null,(Course)c.get(2));
		System.out.println("PaperSearchQuery (ungraded)");
			status=psq.transmit();
		System.out.println("fullText="+psq.getFullText());
		System.out.println("status="+status);
		System.out.println("message="+psq.getMessage());
		p=psq.getPapers();
		for(int i=0;i<p.size();i++){
		((Blaise_Paper)p.get(i)).print();
		}
		// Reuses the search result Vector as the ID list for checkout, holding Long IDs as
		// getCheckOutPapers requires.
		p.clear();
		p.add(new Long(5));
		p.add(new Long(1));
		CheckOutPapersQuery cpq = TransmissionHandler.getCheckOutPapers(p,TransmissionHandler.GRADER_TYPE);
		System.out.println("CheckOutPaperQuery");
		status=cpq.transmit();
		System.out.println("fullText="+cpq.getFullText());
		System.out.println("status="+status);
		System.out.println("message="+cpq.getMessage());
		p=cpq.getPapers();
		for(int i=0;i<p.size();i++){
		((Blaise_Paper)p.get(i)).print();
		}
		try{
			fis=new FileInputStream("checkin.txt");
		} catch(FileNotFoundException e) {
			System.out.println("checkin.txt not found: "+e);
		}

		//Attempt to load paper
		try{
			paper=BlaiseFile.inputStreamToPaper(fis);
		} catch(IOException e) {
			System.out.println("Input stream could not be converted to paper: "+e);
			return;
		}
		TransmissionQuery tq = TransmissionHandler.getCheckInPapers(paper,TransmissionHandler.GRADER_TYPE);
		System.out.println("CheckInPaperQuery");
		status=tq.transmit();
		System.out.println("fullText="+tq.getFullText());
		System.out.println("status="+status);
		System.out.println("message="+tq.getMessage());
	}else if(argv[0].equalsIgnoreCase("writer")){
		WriterLoginQuery wlq = TransmissionHandler.getWriterLogin("writer_user","<writer-password>","1");
		System.out.println("WriterLoginQuery");
		status=wlq.transmit();
		System.out.println("fullText="+wlq.getFullText());
		System.out.println("status="+status);
		System.out.println("message="+wlq.getMessage());
		Writer w = wlq.getWriter();
		System.out.println("Writer="+w);
		System.out.println("Courses="+wlq.getCourses());
	System.out.println("SubmitPaperQuery");
		try{
			fis=new FileInputStream("paper.txt");
		} catch(FileNotFoundException e) {
			System.out.println("paper.txt not found: "+e);
		}

		//Attempt to load paper
		try{
			paper=BlaiseFile.inputStreamToPaper(fis);
		} catch(IOException e) {
			System.out.println("Input stream could not be converted to paper: "+e);
			return;
		}
		SubmitPaperQuery spq = TransmissionHandler.getSubmitPaper(paper);
		
		status=spq.transmit();
		System.out.println("fullText="+spq.getFullText());
		System.out.println("status="+status);
		System.out.println("message="+spq.getMessage());
		Blaise_Paper bp=spq.getUpdatedPaper();
		System.out.println("Updated paper=");
		bp.print();
	}
	}
	
	
	
	
}
