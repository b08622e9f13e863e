package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.transmission.Assignment;
import edu.renvonia.blaise.version2.transmission.Course;
import edu.renvonia.blaise.version2.transmission.DraftStructure;
import edu.renvonia.blaise.version2.transmission.Grader;
import edu.renvonia.blaise.version2.transmission.TransmissionHandler;
import edu.renvonia.blaise.version2.transmission.Writer;
import edu.renvonia.blaise.version2.util.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/** This class is a cache of login information for users of the system.
 * This class provides methods to add and access login information
 * for instances of GraderInfo.  Entries are keyed by username,
 * encrypted password and university ID.  In addition, this class is
 * a singleton.
 *
 */
public class CachedLoginStore
{
  // Private Instance Variables
  private Hashtable store;
  /**
   * RWControl serializes readStore and writeStore against each other. addUser locks the store
   * table instead, and getUser relies only on Hashtable's own per-call locking.
   */
  private Object RWControl;
  private static CachedLoginStore instance;
    
  /** Construct an instance of the CachedLoginStore.
   * This class immediately attempts to laod in the current store file.  
   */
  private CachedLoginStore()
  {
    store = new Hashtable();
    RWControl = new Object();
    // The store is loaded once, here. A missing or unreadable file leaves it empty. A malformed
    // entry keeps only the entries read before it.
    readStore();
  } // end CachedLoginStore()

  /** This method provides singleton access to this class.
   *
   */
  public static CachedLoginStore getInstance()
  {
    if ( instance == null )
      instance = new CachedLoginStore();

    return(instance);
  } // end getInstance()

  /** This method loads in the store from a properties file.
   * This method is an internal use method and acquires the
   * RWControl lock itself.
   *
   */
  private void readStore()
  {
    synchronized ( RWControl )
    {
      File f = new File(Constants.getCachedLoginStore());
      // A missing file is not an error: the store starts empty and the first addUser creates the
      // file.
      if ( ! f.exists() )
      {
	// No store file yet
	System.out.println("Couldn't find cls.");
	return;
      }

      // Attempt to open the properties file
      Properties props = new Properties();
      try
      {
	InputStream in = new BufferedInputStream(new FileInputStream(f));
	try { props.load(in); }
	finally { in.close(); }
      }
      catch ( IOException e )
      {
	System.out.println("Could not read cls Exception:" + e);
	return;
      }

      // Attempt to get the values from the properties file.
      SimpleDateFormat dateFormat =
	new SimpleDateFormat("yyyy-MM-dd H:m:s");
      Writer writer       = null;
      Grader grader       = null;
      int size            = -1;
      String key          = null;
      String base         = null;
      String base2        = null;
      String base3        = null;
      String base4        = null;
      // If numEntries is absent, parseInt receives null and throws NumberFormatException, which is
      // caught below, so the store stays empty.
      try
      {
	// Get all the 'on-the-top-level' items
	int  numEntries  = Integer.parseInt(props.getProperty("numEntries"));

	// for each entry, reanimate the GraderInfo object
	for ( int i = 0; i < numEntries; i++ )
	{
	  // Reset per entry so the check at the end sees only this entry's type. Any type other than
	  // "G", including "W", is read as a writer.
	  writer = null;
	  grader = null;

	  // Get the key value so later we can directly insert into
	  // the hashtable.
	  key = props.getProperty(Integer.toString(i));

	  // Get the entry value
	  base = i + ".";
	  // Determine if this GraderInfo object is for a writer
	  // or a grader.
	  if ( ! (props.getProperty(base + "type")).equals("G") ) // Writer
	  {
	    // Now build the writer object
	    Vector wagIDs = new Vector();
	    // Writer-as-grader IDs are stored flat as i.wag0, i.wag1, ... with no dot after "wag";
	    // wagSize says how many to read.
	    size = Integer.parseInt(props.getProperty(base+"wagSize"));
	    base2 = base + "wag";
	    for ( int j = 0; j < size; j++ )
	      wagIDs.addElement(new Long(props.
					 getProperty(base2+j)));
	    writer = new Writer( Long.parseLong(props.getProperty(base+"writerID")),
                                 Integer.parseInt(props.getProperty(base+"universityID")),
                                 props.getProperty(base+"studentIdent"),
                                 props.getProperty(base+"firstName"),
                                 props.getProperty(base+"lastName"),
                                 props.getProperty(base+"userName"),
                                 props.getProperty(base+"email"),
				 props.getProperty(base+"UNType"),
				 dateFormat.parse(props.getProperty(base+"creationDate")),
				 wagIDs );
	  }
	  else // Grader object.
	  {
	    grader = new Grader( Long.parseLong(props.getProperty(base+"graderID")),
				 dateFormat.parse(props.getProperty(base+"creationDate")),
				 Integer.parseInt(props.getProperty(base+"universityID")),
				 props.getProperty(base+"firstName"),
				 props.getProperty(base+"lastName"),
				 props.getProperty(base+"userName"),
				 props.getProperty(base+"email"),
				 props.getProperty(base+"status"),
				 props.getProperty(base+"simCheckDate") == null ? null :
				 dateFormat.parse(props.getProperty(base+"simCheckDate")) );
	  }

	  // Now get the courses for this GraderInfo object
	  Course[] courses = new Course[Integer.parseInt(props.getProperty(base+"courseSize"))];
	  for ( int j = 0; j < courses.length; j++ )
	  {
	    // Nesting is encoded in the key prefix. Entry 0, course 1, assignment 2, draft structure 0
	    // gives the key 0.course1.assign2.ds0.dsID.
	    base2 = base+"course"+j+".";
	    Vector assignments = new Vector();
	    size = Integer.parseInt(props.getProperty(base2+"assignSize"));
	    for ( int k = 0; k < size; k++ )
	    {
	      base3 = base2+"assign"+k+".";
	      Vector ds = new Vector();
	      int size2 = Integer.parseInt(props.getProperty(base3+"dsSize"));
	      for ( int l = 0; l < size2; l++ )
	      {
		base4 = base3+"ds"+l+".";
		// Each draft structure takes its assignment ID from the enclosing assignment's assignID
		// key; no per-draft copy is written.
		DraftStructure tmp = new DraftStructure(Long.parseLong(props.getProperty(base4+"dsID")),
							Integer.parseInt(props.getProperty(base4+"dsDraftNum")),
							Long.parseLong(props.getProperty(base3+"assignID")),
							props.getProperty(base4+"dsGradingType"),
							dateFormat.parse(props.getProperty(base4+"dsNoChangeDate"))); 
		ds.addElement(tmp);
	      }
	      Assignment assign = new Assignment( Long.parseLong(props.getProperty(base3+"assignID")),
						  Long.parseLong(props.getProperty(base3+"courseID")),
						  props.getProperty(base3+"name"),
						  Integer.parseInt(props.getProperty(base3+"numDrafts")),
						  Integer.parseInt(props.getProperty(base3+"assignNum")),
						  ds);
	      assignments.addElement(assign);
	    }

	    courses[j] = new Course( Long.parseLong(props.getProperty(base2+"courseID")),
				     props.getProperty(base2+"contactInfo"),
				     Integer.parseInt(props.getProperty(base2+"universityID")),
				     props.getProperty(base2+"dept"),
				     props.getProperty(base2+"number"),
				     props.getProperty(base2+"section"),
				     props.getProperty(base2+"semester"),
				     Integer.parseInt(props.getProperty(base2+"year")),
				     assignments,
				     props.getProperty(base2+"isCurrent"));
	  } // for j

	  // now put the newly reanimated GraderInfo object into the
	  // hashtable
	  GraderInfo gi = null;
	  // grader is set only for type "G" entries, so null here means the entry was read as a
	  // writer.
	  if ( grader == null )
	    gi = new GraderInfo(writer, courses);
	  else
	    gi = new GraderInfo(grader, courses);
	  store.put(key, gi);
	} // for i
      } // try
      catch ( ParseException e )
      {
	// A parse failure ends the load. Entries already put stay, and the remaining ones are skipped.
	System.out.println(e);
      }
      catch ( NumberFormatException e )
      {
	System.out.println(e);
      }
    } // sync
  } // end readStore()

  /** This method takes the currently held store information and stores it
   * into a properties file.
   * This method assumes the issuer of the call does NOT have control
   * over the RWControl object, and will try to acquire the lock itself.
   *
   */
  private void writeStore()
  {
    synchronized ( RWControl )
    {
      // The whole Properties set is built in memory before the file is opened.
      Properties props = new Properties();

      // put in how many entries are in this store
      props.setProperty("numEntries", Integer.toString(store.size()));

      // for each entry, store the GraderInfo data
      GraderInfo gi      = null;
      String base        = null;
      String base2       = null;
      String base3       = null;
      String base4       = null;
      String key         = null;
      Writer writer      = null;
      Grader grader      = null;
      Vector v           = null;
      Course[] courses   = null;
      Assignment assign  = null;
      DraftStructure tmp = null;
      int size           = -1;
      int size2          = -1;
      int size3          = -1;
      // This pattern must match readStore's. H, m and s are unpadded, so 9:05:07 is written as
      // 9:5:7 and still parses back. Milliseconds are dropped, and both sides use the default time
      // zone.
      SimpleDateFormat dateFormat =
	new SimpleDateFormat("yyyy-MM-dd H:m:s");

      // Build up the keys and GraderInfo objects
      int i = 0;
      // Entries are renumbered from 0 in enumeration order on every write, so an index is not
      // stable between writes. The key stored under each index is what ties an entry back on read.
      Enumeration e = store.keys();
      while ( e.hasMoreElements() )
      {
	key = (String)e.nextElement();
	base = i+".";
	gi   = (GraderInfo)store.get(key);
	// add in the key
	props.setProperty(Integer.toString(i), key);
	
	// Add in the rest of the entries as appropriate
	if ( gi.getType() == TransmissionHandler.GRADER_TYPE ) // grader
	{
	  // setProperty rejects null values with a NullPointerException, so every string field written
	  // in this loop must be non-null.
	  grader = gi.getGrader();
	  props.setProperty(base+"type", "G");
	  props.setProperty(base+"graderID", Long.toString(grader.getGraderID()));
	  props.setProperty(base+"creationDate",
			    dateFormat.format(grader.getCreationDate()));
	  props.setProperty(base+"universityID",
			    Integer.toString(grader.getUniversityID()));
	  props.setProperty(base+"firstName", grader.getFirstName());
	  props.setProperty(base+"lastName", grader.getLastName());
	  props.setProperty(base+"userName", grader.getUserName());
	  props.setProperty(base+"email", grader.getEmail());
	  props.setProperty(base+"status", grader.getStatus());
	  // The similarity-check date is optional. It is left out when null, and readStore turns its
	  // absence back into null.
	  if ( grader.getSimilarityCheckedDate() != null )
		  props.setProperty(base + "simCheckDate", dateFormat.format(grader.getSimilarityCheckedDate()));
	}
	else
	{
	  writer = gi.getWriter();
	  // readStore treats any type other than "G" as a writer.
	  props.setProperty(base+"type", "W");
	  props.setProperty(base+"writerID", Long.toString(writer.getWriterID()));
	  props.setProperty(base+"universityID",
			    Integer.toString(writer.getUniversityID()));
	  props.setProperty(base+"studentIdent", writer.getStudentIdent());
	  props.setProperty(base+"firstName", writer.getFirstName());
	  props.setProperty(base+"lastName", writer.getLastName());
	  props.setProperty(base+"userName", writer.getUserName());
	  props.setProperty(base+"email", writer.getEmail());
	  props.setProperty(base+"UNType", writer.getUserNameType());
	  props.setProperty(base+"creationDate",
			    dateFormat.format(writer.getCreationDate()));

	  // take care of the writer as grader IDs
	  v = writer.getWriterAsGraderIDs();
	  size = v.size();
	  props.setProperty(base+"wagSize", Integer.toString(size));
	  base2 = base+"wag";
	  for ( int j = 0; j < size; j++ )
	    props.setProperty(base2+j, v.elementAt(j).toString());
	} // else

	// add in the courses
	courses = gi.getCourses();
	props.setProperty(base+"courseSize", Integer.toString(courses.length));
	for ( int j = 0; j < courses.length; j++ )
	{
	  base2 = base+"course"+j+".";
	  props.setProperty(base2+"courseID", Long.toString(courses[j].getCourseID()));
	  props.setProperty(base2+"contactInfo", courses[j].getContactInfo());
	  props.setProperty(base2+"universityID", Integer.toString(courses[j].getUniversityID()));
	  props.setProperty(base2+"dept", courses[j].getDept());
	  props.setProperty(base2+"number", courses[j].getNumber());
	  props.setProperty(base2+"section", courses[j].getSection());
	  props.setProperty(base2+"semester", courses[j].getSemester());
	  props.setProperty(base2+"year", Integer.toString(courses[j].getYear()));
	  props.setProperty(base2+"isCurrent", courses[j].getIsCurrent());

	  // Now the assignments
	  v = courses[j].getAssignments();
	  size2 = v.size();
	  props.setProperty(base2+"assignSize", Integer.toString(size2));
	  for ( int k = 0; k < size2; k++ )
	  {
	    base3 = base2 + "assign"+k+".";
	    assign = (Assignment)v.elementAt(k);
	    props.setProperty(base3+"assignID", Long.toString(assign.getAssignID()));
	    props.setProperty(base3+"courseID", Long.toString(assign.getcourseID()));
	    props.setProperty(base3+"name", assign.name());
	    props.setProperty(base3+"numDrafts", Integer.toString(assign.numDrafts()));
	    props.setProperty(base3+"assignNum", Integer.toString(assign.assignNum()));

	    // And now the draft structure info
	    Vector draftV = assign.getDraftStructure();
	    size3 = draftV.size();
	    props.setProperty(base3+"dsSize", Integer.toString(size3));
	    for ( int l = 0; l < size3; l++ )
	    {
	      base4 = base3+"ds"+l+".";
	      tmp = (DraftStructure)draftV.elementAt(l);

	      props.setProperty(base4+"dsID", Long.toString(tmp.getDraftStructureID()) );
	      props.setProperty(base4+"dsDraftNum", Integer.toString(tmp.getDraftNum()) );
	      props.setProperty(base4+"dsGradingType", tmp.getGradingType() );
	      props.setProperty(base4+"dsNoChangeDate", dateFormat.format(tmp.noChangeDate()) );
	    } // for l loop
	  } // for k loop
	} // for j loop
	
	i++; // this is the 'i' of all iterations; is used for storing the key-entry to the store.
      } // while e loop
    
      try
      {    
	File f = new File(Constants.getCachedLoginStore());
	// Parent directories are created first because FileOutputStream creates the file but not
	// missing directories.
	if ( ! f.exists() )
	{
		File p = f.getParentFile();
		if (p != null)
			p.mkdirs();
		f.createNewFile();
	}
	OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
	try
	{
	  // The file is rewritten in full each time. A failed write is only logged, and the in-memory
	  // store keeps its current entries.
	  props.store(out, null);
	  out.flush();
	}
	finally { out.close(); }
      }
      catch ( IOException e1 )
      {
	System.out.println("Could not write cls file.  Exception:" + e1);
      }
    } // end sync
  } // end writeStore()

  /** This method places the given username-encrpoted pass word-uniiversityID
   * into the hashtable with the given GraderInfo object as the value.
   * Then the method will write out the current state of the hashtable to 
   * a properties file.
   *
   */
  public void addUser(String username, String ePass, String universityID, GraderInfo gi)
  {
    synchronized ( store )
    {
      store.put(getKey(username, ePass, universityID), gi);
    }
    // The write runs after the store lock is released. Every addUser rewrites all entries, so its
    // cost grows with the store size.
    writeStore();
  } // end addUser()

  /** This method checks the hashtable for the existence of the 
   * given username-etc-pair.  If found, it returns the value.  Otherwise,
   * this method returns null.
   * 
   */
  public GraderInfo getUser(String username, String ePass, String universityID)
  {
    // Returns null unless all three parts match exactly; a different password or university ID
    // yields a different key.
    return((GraderInfo)store.get(getKey(username, ePass, universityID)));
  } // end getUser()

  /** This method forges the key using the given username, encrypted password,
   * and university ID.  Simply concats things together a bit.
   */
  private static String getKey(String username, String ePass, String universityID)
  {
    // For example, "ann", "x9", "4" gives "ann,x9,4". A null part becomes the text "null".
    return(username + "," + ePass + "," + universityID);
  } // end getKey()    
} // end CachedLoginStore
