/*
 * Loads a properties file once into static fields and serves them through getters that each call
 * parseIfNeeded, so the first getter call reads the path held in file. parsePropsFile turns raw
 * values into ready-to-use paths by adding the platform separator and joining file names onto
 * their directories. reWritePropsFile copies the raw values kept in p, prefixes the user-data and
 * paper paths with a new base directory, and writes the result back to the path in file. OS checks
 * are separate and need no properties.
 */
package edu.renvonia.blaise.version2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Constants 
{
	//The values of the properties come from these two values.
	public static String file = "blaise.props";
 	/**
 	 * Raw values from the last load; reWritePropsFile copies from these rather than from the
 	 * derived path fields.
 	 */
 	private static Properties p;
	
	//Values Retrieved from props file
	private static String version = "";
	/**
	 * Set only by parseIfNeeded, so loading through the constructor or a direct parsePropsFile
	 * call leaves it false and the next getter loads the path in file again.
	 */
	private static boolean initialized = false;
	private static String gestureFile = "";
	private static String userDataDirectory = "";
	private static String systemDataDirectory = "";
	private static String iconDirectory = "";
	private static String clientPaperDirectory = "";
	private static String graderPaperDirectory = "";
	private static String paperStoreBase = "";
  private static String cachedLoginStore = "";
	private static String dictionaryDir = "";
	private static String dictionaryFile = "";
	private static String phonetFile = "";
	private static String universityID = "1";
  private static String windowOpenerFile = "";
  private static String writerAddress = "";
  private static String graderAddress = "";
  private static String template = "";
  private static String propUser = "";
	private static int splashDelay = 2500;
	
    /**
     * True only when the mrj.version system property exists; read once at class load.
     */
    private static final boolean isOSX =  System.getProperty("mrj.version") != null;
	private static boolean windowsKnown = false;
	private static boolean isWindows;

	/**
	 * Constant DTD for the gesture XML file, so getGestureDTD needs no properties load.
	 */
	private static String gestureDTD = 
		"<!ELEMENT GESTURE_FILE (GESTURE*)>" +
		"<!ELEMENT GESTURE (name, sample)>" +
		"<!ELEMENT name (#PCDATA)>" +
		"<!ELEMENT sample (#PCDATA)>";
	private static int meshSize = 0;
	
	/**
	 * Loads the given path into the shared static fields; the instance itself holds no state.
	 */
	public Constants(String propsFile)
	{
		parsePropsFile(propsFile);
	}
    public static boolean isOSX() {
		return isOSX;
    }
	public static boolean isWindows() {
		// The os.name result is cached after the first call; any name containing "windows", in any
		// case, counts.
		if (!windowsKnown) {
			String name = System.getProperty("os.name").toLowerCase();
			isWindows = (name.indexOf("windows") >= 0 );
			windowsKnown = true;
		}
		return isWindows;
	}
   	public static String getSystemDirectory() {
		parseIfNeeded();
		return systemDataDirectory;
   	}
    public static String getUserDirectory() {
		parseIfNeeded();
		return userDataDirectory;
    }
	public static String getVersion() {
		parseIfNeeded();
		return version;
	}
	public static String getClientPaperDirectory()
	{
		parseIfNeeded();
		return clientPaperDirectory;
	}
	public static String getGraderPaperDirectory()
	{
		parseIfNeeded();
		return graderPaperDirectory;
	}
  	public static String getTemplate()
  	{
  		parseIfNeeded();
		return template;
	}
	public static String getPaperStoreBase()
	{
		parseIfNeeded();
		return paperStoreBase;
	}
	public static String getCachedLoginStore()
  	{
  		parseIfNeeded();
  		return cachedLoginStore;
  	}
	public static String getDictionaryDir()
	{
		parseIfNeeded();
		return dictionaryDir;
	}
	public static String getDictionaryFile()
	{
		parseIfNeeded();
		return dictionaryFile;
	}
	public static String getPhonetFile()
	{
		parseIfNeeded();
		return phonetFile;
	}
	public static String getUniversityID()
	{
		parseIfNeeded();
		return universityID;
	}
	public static String getGestureDTD() 
	{
		return gestureDTD;
	}
	public static String getGestureFile() {
		parseIfNeeded();
		return gestureFile;
	}	
	public static String getIconPath()
	{
		parseIfNeeded();
		return iconDirectory;
	}
	public static int getDelay()
	{
			parseIfNeeded();
			return splashDelay;
	}
	public static int getMeshSize()
	{
		parseIfNeeded();
		return meshSize;
	}
  public static String getWindowOpenerFile() {
		parseIfNeeded();
		return windowOpenerFile;
	}

  public static String getWriterAddress()
  {
    parseIfNeeded();
    return writerAddress;
  }

  public static String getGraderAddress()
  {
    parseIfNeeded();
    return graderAddress;
  }

  public static String getUser()
  {
    parseIfNeeded();
    return propUser;
  }

 /**
  * Setting the flag before parsing means a failed load throws only once; later getters return the
  * field defaults without retrying.
  */
 private static void parseIfNeeded() 
	{
		if (!initialized) {
			initialized = true;
			parsePropsFile(file);
		}
	}

	/**
	 * On failure, prints the working directory so a relative path can be checked, then throws
	 * IllegalStateException with the cause.
	 */
	public static void parsePropsFile( String file )
	{
		p = new Properties();
		try (FileInputStream f = new FileInputStream(file))
		{
	      p.load(f);	
		}
		catch (IOException e) {
			System.out.println("Error Loading Constants File.");
		  File f = new File(".");
		  System.out.println(f.getAbsolutePath());
		  throw new IllegalStateException("Could not read " + file, e);
		}
		// Directory values end with the separator so file names can be appended directly, e.g.
		// dictDirectory "dict" and dictionaryFile "en.dic" give "dict/en.dic" on Unix.
		char sep = File.separatorChar;
		userDataDirectory = p.getProperty("userDataDirectory") + sep;
    // The user directory is taken relative to the parent of the working directory: "data" becomes
    // "../data/" on Unix.
    userDataDirectory = ".." + sep + userDataDirectory;
		systemDataDirectory = p.getProperty("systemDataDirectory") + sep;	
		clientPaperDirectory = p.getProperty("clientPaperDirectory") + sep;
		graderPaperDirectory = p.getProperty("graderPaperDirectory") + sep;
		paperStoreBase = p.getProperty("paperStoreBase");
		cachedLoginStore = p.getProperty("cls");
		dictionaryDir = p.getProperty("dictDirectory") + sep;
		template = p.getProperty("template");
		dictionaryFile = dictionaryDir + p.getProperty("dictionaryFile");
		phonetFile = dictionaryDir + p.getProperty("phonetFile");
		gestureFile = systemDataDirectory + p.getProperty("gestureFile");
		iconDirectory = p.getProperty("iconDirectory") + sep;
		version = p.getProperty("version");
    windowOpenerFile = systemDataDirectory + p.getProperty("windowOpenerFile");
    propUser = p.getProperty("user.name");		
		universityID = p.getProperty("universityID");
		String temp_splash = p.getProperty("splashDelay");
		String temp_mesh = p.getProperty("meshSize");

		// A missing or non-numeric value makes parseInt throw, which is caught here: "abc" gives a
		// 2000 ms delay and a mesh size of 10.
		try {
			splashDelay = Integer.parseInt(temp_splash);
		} catch (Exception e) { splashDelay = 2000; }

		try {
			meshSize = Integer.parseInt(temp_mesh);
		} catch (Exception e) { meshSize = 10; }
    
    // The second argument is used only when the key is absent from the file.
    writerAddress = p.getProperty("writerAddress", "http://blaise.example/writerForward.txt");
    graderAddress = p.getProperty("graderAddress", "http://blaise.example/graderForward.txt");
	}
	
	public static void reWritePropsFile( String newCD )
	{
		// Ensures p holds loaded values before they are copied.
		parseIfNeeded();
		Properties props = new Properties();
		
		//Move Props Over
		props.setProperty("version", p.getProperty("version"));
		props.setProperty("splashDelay", String.valueOf(splashDelay));
		props.setProperty("meshSize", String.valueOf(meshSize));
		props.setProperty("gestureFile", p.getProperty("gestureFile"));
		props.setProperty("dictionaryFile", p.getProperty("dictionaryFile"));
		props.setProperty("phonetFile", p.getProperty("phonetFile"));
		props.setProperty("universityID", p.getProperty("universityID"));
		props.setProperty("iconDirectory", p.getProperty("iconDirectory"));
    // These two keys are written only if the file had them, so their built-in defaults are never
    // saved.
    String temp = p.getProperty("writerAddress");
    if (temp != null)
      props.setProperty("writerAddress", temp);
    temp = p.getProperty("graderAddress");
    if (temp != null)
      props.setProperty("graderAddress", temp);
		props.setProperty("systemDataDirectory", p.getProperty("systemDataDirectory"));
		props.setProperty("template", p.getProperty("template"));
		props.setProperty("dictDirectory", p.getProperty("dictDirectory"));
    props.setProperty("windowOpenerFile", p.getProperty("windowOpenerFile"));
		
		//Update Props
		props.setProperty("userDataDirectory", newCD + p.getProperty("userDataDirectory"));
		props.setProperty("clientPaperDirectory", newCD + p.getProperty("clientPaperDirectory"));
		props.setProperty("graderPaperDirectory", newCD + p.getProperty("graderPaperDirectory"));
		props.setProperty("paperStoreBase", newCD + p.getProperty("paperStoreBase"));
		props.setProperty("cls", newCD + p.getProperty("cls"));
        // Records the current system user, replacing whatever user.name the file held.
        props.setProperty("user.name", System.getProperty("user.name") );

		//Write props file back out
		try (FileOutputStream f = new FileOutputStream(file))
		{
	      props.store(f, "Blaise Properties File (rewritten)");	
		}
		catch (IOException e) {
			System.out.println("Could not rewrite constants file.");
			e.printStackTrace();
		}
	}
	
	public static void main( String[] argv )
	{
		new Constants( "blaise.props" );
	}
}
