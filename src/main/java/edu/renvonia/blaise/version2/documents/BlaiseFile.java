package edu.renvonia.blaise.version2.documents;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/**
 * Provides methods to read & write backend structured
 * files.
 *<p>
 * There are two sets of helper methods for converting
 * Documents to structured files.
 *<UL>
 *<LI>bytes - This produces an array of bytes which
 * are structured file bytes representing the input
 * object. One may then create a temporary file from
 * these bytes, if file access is needed.</LI>
 *<LI>file - These methods either produce, or read in from
 * a file representing the input object. Temporary files
 * made in these methods are deleted once they have been read.</LI>
 *</UL>
 */
public class BlaiseFile {

	// INSTANCE FIELDS
	private static final String PAPERPROPS = "paper.props";
	
	/**
	 * Polled through getNote while a save or open is in progress. newJob resets it to "".
	 */
	private String note = "";
	/**
	 * Stays between 0 and DONE_PROGRESS. newJob resets it to 0.
	 */
	private int progress = 0;
	
	private Blaise_Paper paper;
	private File jarFile;
	private BasicFileHandler handler;
	
	/**
	 * True only for instances made by the private constructor, which skip the null checks in
	 * newJob.
	 */
	private boolean privateInstance = false;
	
	// these are constant, unless versions change the structure of the file
	public static final int DONE_PROGRESS = 1000;
	/**
	 * This key is shared by paper, draft and comment files, and every reader takes the paper id
	 * from it.
	 */
	private static final String PAPERID_PROP = "1.paperID";
	/**
	 * Standalone comment files use fixed draft and comment directory 0.
	 */
	private static final int COMMENT_DDIR_NUM = 0;
	private static final int COMMENT_CDIR_NUM = 0;

	/**
	 * Creates a new instance which will produce a 
	 * structured file from a Blaise_Paper, file pair as
	 * specified by the input arguments to the constructor.
	 * In addition, the file may be lazily initialized using
	 * newJob(), after construction of the object
	 * @param bp a Blaise_Paper object to write to the file
	 * @param jarFile the file to save the Blaise_Paper to
	 * @param handler Appropriate file handler for opening file(appropriate for file type)
	 */
	public BlaiseFile(Blaise_Paper bp, File jarFile, BasicFileHandler handler){
		newJob(bp, jarFile, handler);
	}
	
	/**
	 * Default constructor.
	 */
	public BlaiseFile(){
	}
	
	/*
	 * Only used by the static helper converter methods;
	 * no file or handler is needed there.
	 */
	private BlaiseFile(Blaise_Paper bp){
		// This flag must be set before newJob runs, because newJob checks it to decide whether
		// nulls are allowed.
		privateInstance = true;
		newJob(bp, null, null);
	}

	//ACCESSORS
	/**
	 * Get the paper associated with the underlying file
	 */
	public Blaise_Paper getPaper() {
		return paper;
	}

	/**
	 * Get the file associated with this BlaiseFile
	 */
	public File getJarFile() {
		return jarFile;
	}
	
	/**
	 * Return the file name associated with this BlaiseFile as a String
	 */
	public String getJarFilename(){
		// Instances made by the static helpers have no file, so this returns null for them.
		if (jarFile == null) return null;
		return jarFile.getAbsolutePath();
	}

	// MUTATORS
	/**
	 * Start a new job with another paper, jarFile combination.
	 * This is just like making a new object, only this is 
	 * lazy initialization, and reuses the same object.
	 *<p>
	 * paper cannot be null, jarFile cannot be null and handler cannot
	 * be null
	 * @param bp a paper to open/save to/from.
	 * @param jarFile the name of the file (jar/zip) that contains the data for bp.
	 * @param handler the appropriate BasicFileHandler for opening the file 
	 * @throws IllegalArgumentException if paper, jarFile, or handler is null.
	 */
	public void newJob(Blaise_Paper bp, File jarFile, BasicFileHandler handler){
		// Instances built by the static helpers may have a null file and handler. Every public
		// instance needs all three arguments.
		if (!privateInstance && (bp == null || jarFile == null || handler == null)) 
			throw new IllegalArgumentException("BlaiseFile args cannot be null.");
			
		paper = bp;
		this.jarFile = jarFile;
		this.handler = handler;
		progress = 0;
		note = "";
	}
	
	/**
	 * Write paper to the OutputStream as a jar. Called by 
	 * public savePaper().
	 * @param outputStream the stream to write to
	 * @throws IOException if something goes wrong during the write
	*/
	private void savePaper(OutputStream outputStream)
	        throws IOException {
		note = "Preparing to save Blaise document...";
		progress = 1;
		
		// The jar stream wraps the caller's stream and is only finished, never closed, so the
		// underlying stream stays open for its owner to close.
		JarOutputStream ostream = new JarOutputStream(new BufferedOutputStream(outputStream));
		progress = 50;
		note = "Setting document properties";
		Properties props = makePaperPropsFromBP();
		progress = 100;
		note = "Creating document structure";
		createDirectories(ostream);

		// for each draft, append its properties and add its body
		Blaise_Draft draft;
		Blaise_Comment comment;
		
		progress = 110;
		
		Vector drafts = paper.getDrafts();
		int dsize = drafts.size(), csize, beginP = progress, completed = 0;
		int endP = 800 - beginP;
		for (int i = 0; i < dsize; i++) {
			note = "Adding Draft " + (i + 1);
			draft = (Blaise_Draft) drafts.elementAt(i);
			appendDraftProps(props, draft, false);
			addDraft(draft, ostream, false);
			
			completed++;
			// Progress for saved drafts runs from 110 up to 800, because endP is 800 minus beginP.
			// For example, with 4 drafts, after the second draft progress is 110 + (int)(690 *
			// 0.5) = 455. With no drafts the loop never runs, so there is no division by zero.
			progress = beginP + (int)(endP * ((float)completed/dsize));
			
			// also get and set properties for 
			// comments, but add bodies as well
			note = "Adding Comments to draft";
			csize = draft.getCommentSize();
			Vector comments = draft.getComments();
			for (int j = 0; j < csize; j++) {
				comment = (Blaise_Comment) comments.elementAt(j);
				// Comment keys and paths use the loop index i, not the draft number. This matches
				// the directories made by createDirectories.
				appendCommentProps(props, comment, i, j);
				addComment(comment, ostream, i, j);
			}
		}
		
		note = "Adding Working Draft";
		draft = paper.getWorkingDraft();
		appendDraftProps(props, draft, true);
		addDraft(draft, ostream, true);
		
		// After the draft loop progress is 800, so this step makes it 900. With no drafts it goes
		// from 110 to 210 instead.
		progress += 100;
		note = "Adding properties";
		// paper.props is written last because the loops above keep adding draft and comment keys
		// to props. Readers look it up by name, so its position in the jar does not matter to
		// them.
		JarEntry entry = new JarEntry(PAPERPROPS);
		ostream.putNextEntry(entry);
		props.store(ostream, null);
		ostream.finish();
		// The jar sits on a BufferedOutputStream, so without this flush the tail of the archive
		// would stay in the buffer. A ByteArrayOutputStream would then return a truncated jar.
		ostream.flush();
		progress = DONE_PROGRESS;
		note = "Complete";
	}
	
	/**
	 * Saves the paper that is owned by this object to specified file
	 * @throws IOException if there is a problem saving the Blaise object
	 */
	public void savePaper() throws IOException{
		FileOutputStream f = new FileOutputStream(jarFile);
		try {
			savePaper(f);
		} finally {
			// The file is closed even when the save throws. The inner jar stream is only finished,
			// so this close is what releases the file.
			f.close();
		}
	}

	/**
	 * Read the paper object from the supplied file. If
	 * a Blaise_Paper is not already supplied to the program,
	 * one will be created for you
	 * @throws IOException if there is a problem reading from the file
	 */
	public void openPaper() throws IOException{
		note = "Preparing to open Blaise document...";
		progress = 1;
		
		// source file
		JarFile jf = new JarFile(jarFile);
		
		// get the property file
		JarEntry entry = jf.getJarEntry(PAPERPROPS);
		Properties props = new Properties();
		InputStream stream = jf.getInputStream(entry);
		
		progress = 10;
		
		// get the properties from the file
		props.load(stream);

		progress = 50;
		
		// create the paper if there is none
		if (paper == null) paper = new Blaise_Paper();

		// transform the properties and set the paper values
		paper.setVersion(props.getProperty("1.blaise_version"));
		// getProperty returns null for missing keys, and that null is passed straight to the
		// setters.
		paper.setPaperID(props.getProperty(PAPERID_PROP));
		paper.setWriterID(props.getProperty("1.writerID"));
		paper.setUniversityID(props.getProperty("1.universityID"));
		paper.setCourseID(props.getProperty("1.courseID"));
		paper.setFirst(props.getProperty("1.first"));
		paper.setLast(props.getProperty("1.last"));
		paper.setStudentIdentifier(props.getProperty("1.student_identifier"));
		paper.setEmail(props.getProperty("1.email"));
		paper.setDept(props.getProperty("1.dept"));
		paper.setNumber(props.getProperty("1.number"));
		paper.setSection(props.getProperty("1.section"));
		paper.setSemester(props.getProperty("2.semester"));
		paper.setYear(props.getProperty("2.year"));
		paper.setAssignmentID(props.getProperty("2.assignID"));
		paper.setAssignmentNumber(props.getProperty("2.assignNum"));
		paper.setAssignmentName(props.getProperty("2.assignName"));
		// drafts and comments are read by the handler below
		
		progress = 100;
		
		// The entry count includes directory entries and paper.props, because the handler sees
		// every entry.
		int size = jf.size();
		int completed = 0;
		note = "Preparing directory structure...";
		
		// some drafts, comments, or other entries
		// get them
		handler.setJarFile(jf);
		handler.setPaper(paper);
		handler.setPaperProperties(props);

		progress = 150;
		
		// let the handler do what it wants with the entries
		int beginP = progress;
		int endP = DONE_PROGRESS - beginP;
		
		Enumeration e = jf.entries();
		while (e.hasMoreElements()) {
			entry = (JarEntry) e.nextElement();
			
			// The handler was given the jar, paper and properties above, so it can resolve each
			// entry against them.
			handler.handleEntry(entry);
			
			completed++;
			// Progress for entries runs from 150 up to 1000, spread over the entries counted
			// before the loop. For example, with 10 entries, after the third entry progress is 150
			// + (int)(850 * 0.3) = 405. An empty jar skips the loop.
			progress = beginP + (int)(endP * ((float)completed/size));
			note = "Handling " + entry.getName();
		}
		// The jar is closed only after every entry has been handled, since the handler reads from
		// it.
		jf.close();
		
		note = "Complete";
		progress = DONE_PROGRESS;
	}
	
	/**
	 * Returns a note about what read or write operation
	 * is happening at this time. Useful for periodically
	 * querying for percent completion
	 * @return a string explaining (coarsely) the current action
	 */
	public String getNote(){
		return note;
	}
	
	/**
	 * Returns a number between 0-1000 ; 1000 signifies complete
	 * this number is useful for displaying some sort of "progress"
	 * @return an int between 0-1000
	 */
	public int getProgress(){
		return progress;
	}
	
	/**
	 * Serialize a Blaise_Paper object into
	 * backend format (jarred external file).
	 * This will be a complete object, extracting
	 * nothing & retaining all information. This is
	 * the backend form of serialization.
	 *<p>
	 * As all data is returned, this may produce a very
	 * large byte array. Make sure you have enough memory
	 * to contain bytes image of file.
	 * @param p a paper to convert to bytes
	 * @return a fully formated bytes array containing the full
	 * information from p
	 * @throws IOException if the data cannot be written
	 */
	public static byte[] paperToByteArray(Blaise_Paper p) throws IOException{
		// The private constructor allows this instance to have no file or handler, because
		// savePaper(OutputStream) uses neither.
		BlaiseFile bf = new BlaiseFile(p);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		bf.savePaper(baos);
		return baos.toByteArray();
	}
	
	/**
	 * Write the Blaise_Paper in-place into the specified OutputStream.<p>
	 * This is an in-place method that should conserve in-memory resources.
	 * @param p a paper to convert to stream
	 * @param o the output stream to write to
	 * @throws IOException if the stream cannot be written to
	 */
	public static void paperToOutputStream(Blaise_Paper p, OutputStream o) throws IOException{
		BlaiseFile bf = new BlaiseFile(p);
		bf.savePaper(o);
	}

	/**
	 * Deserialize a Blaise_Paper object that was stored in
	 * specified bytes. A new Blaise_Paper object is created.
	 *<p>
	 * The bytes are written to a temporary file, which is
	 * deleted after reading.
	 * @param ba a byte array containing the Blaise_Paper to be read
	 * into memory.
	 * @return a Blaise_Paper object populated by the contents of the byte array
	 * @throws IOException if the data in ba doesn't validly specify a Blaise_Paper
	 */
	public static Blaise_Paper byteArrayToPaper(byte [] ba) throws IOException{
		// The temp file is named with the "blaise" prefix and, with a null suffix, ends in ".tmp".
		// It is created in the default temp directory.
		File temp = File.createTempFile("blaise", null, null);
		DocumentUtilities.bytesToFile(ba, temp);
		Blaise_Paper p = fileToPaper(temp);
		temp.delete();
		return p;
	}
	
	/**
	 * Create a Blaise_Paper by extracting it from the input stream.<p>
	 * The stream is copied to a temporary file, which is deleted
	 * after reading.
	 * @param istream an inputstream contain Blaise_Paper
	 * @return a Blaise_Paper object extracted from istream
	 * @throws IOException if the input stream is not formatted properly
	 */
	public static Blaise_Paper inputStreamToPaper(InputStream istream) throws IOException{
		File temp = File.createTempFile("blaise", null, null);
		DocumentUtilities.inputStreamToFile(istream, temp);
		Blaise_Paper p = fileToPaper(temp);
		temp.delete();
		return p;
	}

	/**
	 * Serialize a Blaise_Draft object into
	 * backend format (jarred external file).
	 * This will be a complete object, extracting
	 * nothing & retaining all information. This is
	 * the backend form of serialization.<p>
	 * An entry "paper.props" with the draft's properties
	 * is appended before the stream is finished.
	 * As all data is returned, this may produce a very
	 * large byte array. Make sure you have enough memory
	 * to contain bytes image of file.
	 * @param d a draft to convert to a byte array
	 * @return a fully formated byte array containing the full
	 * information from d, plus an entry "paper.props" which contains
	 * the properties of the draft (without its paper)
	 * @throws IOException if the data cannot be written to the byte array
	 */
	public static byte[] draftToByteArray(Blaise_Draft d) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		draftToOutputStream(d, baos);
		return baos.toByteArray();
	}
	
	/**
	 * Serialize a Blaise_Draft object into
	 * backend format (jarred external file).
	 * This will be a complete object, extracting
	 * nothing & retaining all information. This is
	 * the backend form of serialization. This will be
	 * streamed to the output stream, followed by an
	 * entry "paper.props" which contains
	 * the properties of the draft (without its paper).
	 * @param d a draft to convert to a stream
	 * @param o the output stream to write to
	 * @throws IOException if the output stream cannot be written to.
	 */
	public static void draftToOutputStream(Blaise_Draft d, OutputStream o) throws IOException{
		Properties props = new Properties();
		appendDraftProps(props, d, false);
		// draft directories are numbered from zero
		props.setProperty("2.draftDirNum", Integer.toString(Integer.parseInt(d.getDraftNumber()) -1));
		props.setProperty(PAPERID_PROP, d.getPaperID());
		
		JarOutputStream ostream = new JarOutputStream(new BufferedOutputStream(o));
		addDraft(d, ostream, false);
		ostream.putNextEntry(new JarEntry(PAPERPROPS));
		props.store(ostream, null);
		ostream.finish();
		ostream.flush();
	}

	/**
	 * Create a Blaise_Draft object from an open byte array
	 * Extract information from a byte array. This byte array
	 * should be in the format as returned by draftToByteArray().
	 * That is, a jar file containing all of the relevant
	 * information *plus* an entry for the properties.
	 * @param ba the bytes to read the draft from
	 * @return a Blaise_Draft object built upon the information
	 * from ba.
	 * @throws IOException if ba is not formatted properly or something goes wrong
	 */
	public static Blaise_Draft byteArrayToDraft(byte [] ba) throws IOException{
		File temp = File.createTempFile("blaise", null, null);
		DocumentUtilities.bytesToFile(ba, temp);
		Blaise_Draft d = fileToDraft(temp);
		temp.delete();
		return d;
	}
	
	/**
	 * Extract a Blaise_Draft from the provided input stream.
	 * The format of the input stream should be consistent with
	 * the output of public static draftToOutputStream().
	 * @param istream the stream to read the draft from
	 * @return a Blaise_Draft object built upon the information
	 * from istream.
	 * @throws IOException if istream is not formatted properly or something goes wrong
	 */
	public static Blaise_Draft inputStreamToDraft(InputStream istream) throws IOException{
		File temp = File.createTempFile("blaise", null, null);
		DocumentUtilities.inputStreamToFile(istream, temp);
		Blaise_Draft d = fileToDraft(temp);
		temp.delete();
		return d;
	}
	
	/**
	 * Serialize a Blaise_Comment object into
	 * backend format (jarred external file).
	 * This will be a complete object, extracting
	 * nothing & retaining all information. This is
	 * the backend form of serialization.
	 *<p>
	 * As all data is returned, this may produce a very
	 * large byte array. Make sure you have enough memory
	 * to contain bytes image of file as well as bytes image
	 * of structured file.
	 * @param c a comment to convert to a byte array
	 * @return a fully formated byte array containing the full
	 * information from c, plus an entry "paper.props" which contains
	 * the properties of the comment (without its draft or paper)
	 * @throws IOException if the data cannot be written to the byte array, or something goes wrong
	 */
	public static byte[] commentToByteArray(Blaise_Comment c) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		commentToOutputStream(c, baos);
		return baos.toByteArray();
	}
	
	/**
	 * Write a comment to the specified output stream.
	 * @param c the comment to write
	 * @param o the output stream to stream into
	 * @throws IOException if an IO exception occurs during the process
	 */
	public static void commentToOutputStream(Blaise_Comment c, OutputStream o) throws IOException{
		Properties props = new Properties();
		appendCommentProps(props, c, COMMENT_DDIR_NUM, COMMENT_CDIR_NUM);
		// A standalone comment always lives in Draft0/Comment0/, so these numbers must match the
		// ones passed to appendCommentProps and addComment.
		props.setProperty("2.draftDirNum", Integer.toString(COMMENT_DDIR_NUM));
		props.setProperty("2.commentDirNum", Integer.toString(COMMENT_CDIR_NUM));
		props.setProperty(PAPERID_PROP, c.getPaperID());
		// This key is hardcoded to draft0. fileToComment reads it back through "1.draft" +
		// draftDirNum + ".draftID", so it only resolves while COMMENT_DDIR_NUM stays 0.
		props.setProperty("1.draft0.draftID", c.getDraftID());
		
		JarOutputStream ostream = new JarOutputStream(new BufferedOutputStream(o));
		addComment(c, ostream, COMMENT_DDIR_NUM, COMMENT_CDIR_NUM);
		ostream.putNextEntry(new JarEntry(PAPERPROPS));
		props.store(ostream, null);
		ostream.finish();
		ostream.flush();
	}
	
	/**
	 * Extract a Blaise_Comment from a byte array
	 * The format of the byte array should be consistent with
	 * the output of public static commentToByteArray().
	 * @param ba the bytes to read the comment from
	 * @return a Blaise_Comment object built upon the information
	 * from ba.
	 * @throws IOException if ba is not formatted properly or something goes wrong
	 */
	public static Blaise_Comment byteArrayToComment(byte [] ba) throws IOException{
		File temp = File.createTempFile("blaise", null, null);
		DocumentUtilities.bytesToFile(ba, temp);
		Blaise_Comment c = fileToComment(temp);
		temp.delete();
		return c;
	}
	
	/**
	 * Extract a Blaise_Comment from the provided input stream.
	 * The format of the input stream should be consistent with
	 * the output of public static commentToOutputStream().
	 * @param istream the stream to read the comment from
	 * @return a Blaise_Comment object built upon the information
	 * from istream.
	 * @throws IOException if istream is not formatted properly or something goes wrong
	 */
	public static Blaise_Comment inputStreamToComment(InputStream istream) throws IOException{
		File temp = File.createTempFile("blaise", null, null);
		DocumentUtilities.inputStreamToFile(istream, temp);
		Blaise_Comment c = fileToComment(temp);
		temp.delete();
		return c;
	}

	/**
	 * Extract a Blaise_Paper from given file.
	 * The format of the file should be consistent with
	 * any of the output forms.
	 * @param f the file to convert into a paper
	 * @return a Blaise_Paper object read from file f
	 * @throws IOException if the file has any problems which inhibit reading
	 */
	private static Blaise_Paper fileToPaper(File f) throws IOException{
		Blaise_Paper p = new Blaise_Paper();
		// A fresh paper is passed in so openPaper fills it instead of creating one.
		BlaiseFile bf = new BlaiseFile(p, f, new BackendFileHandler());
		bf.openPaper();
		return p;
	}
	
	/**
	 * Extract a Blaise_Draft from given file
	 * This draft will be a skeleton,
	 * only containing the draft's information.
	 * For examples, comments will *not* be read in.
	 * @param f the file to turn into a Blaise_Draft
	 * @throws IOException if f does not specify a zip/jar draft file, or something goes wrong
	 */
	private static Blaise_Draft fileToDraft(File f) throws IOException{
		Blaise_Draft draft = new Blaise_Draft();
		
		JarFile jf = new JarFile(f);
		JarEntry entry = jf.getJarEntry(PAPERPROPS);
		Properties props = new Properties();
		InputStream stream = jf.getInputStream(entry);
		props.load(stream);
		
		// Integer.parseInt throws NumberFormatException if the key is missing or not a number.
		// Draft files must come from draftToOutputStream.
		int dirNum = Integer.parseInt(props.getProperty("2.draftDirNum"));
		String paperID = props.getProperty(PAPERID_PROP);
		BackendFileHandler handler = new BackendFileHandler();
		handler.setJarFile(jf);
		BackendFileHandler.setDraftProperties(draft, props, dirNum, paperID);

		Enumeration e = jf.entries();
		while (e.hasMoreElements()){
			entry = (JarEntry) e.nextElement();
			// The properties were already loaded above, so the handler only sees the draft's own
			// entries.
			if (entry.getName().equals(PAPERPROPS)) continue;
			// -1 as the comment directory tells the handler that the entries belong to a draft,
			// not a comment.
			handler.handleDraftEntry(draft, null, entry, dirNum, -1);
		}
		jf.close();
		
		return draft;
	}
	
	/**
	 * Read a Blaise_Comment from the specified file.
	 * The file should be properly formatted & conform
	 * to what the specification requires.
	 * @param f the file to extract the comment from
	 * @return a comment object specified by the information in f
	 * @throws IOException if the file f doesn't specify a proper Blaise_Comment
	 */
	private static Blaise_Comment fileToComment(File f) throws IOException{
		Blaise_Comment comment = new Blaise_Comment();
		
		JarFile jf = new JarFile(f);
		JarEntry entry = jf.getJarEntry(PAPERPROPS);
		Properties props = new Properties();
		InputStream stream = jf.getInputStream(entry);
		props.load(stream);
		
		int dDirNum = Integer.parseInt(props.getProperty("2.draftDirNum"));
		int cDirNum = Integer.parseInt(props.getProperty("2.commentDirNum"));
		String paperID = props.getProperty(PAPERID_PROP);
		// For a file from commentToOutputStream this builds "1.draft0.draftID".
		String draftID = props.getProperty("1.draft" + dDirNum + ".draftID");
		BackendFileHandler handler = new BackendFileHandler();
		handler.setJarFile(jf);
		BackendFileHandler.setCommentProperties(comment, props, dDirNum, cDirNum, paperID, draftID);


		Enumeration e = jf.entries();
		while (e.hasMoreElements()){
			entry = (JarEntry) e.nextElement();
			if (entry.getName().equals(PAPERPROPS)) continue;
			// A null draft with a real comment directory number routes these entries to the
			// comment.
			handler.handleDraftEntry(null, comment, entry, dDirNum, cDirNum);
		}
		jf.close();
		
		return comment;
	}
	
	private Properties makePaperPropsFromBP(){
		Properties props = new Properties();
		
		// Properties.setProperty throws NullPointerException on a null value. Every getter used
		// here must return a non-null string.
		props.setProperty("1.blaise_version", paper.getVersion());
		props.setProperty(PAPERID_PROP, paper.getPaperID());
		props.setProperty("1.writerID", paper.getWriterID());
		props.setProperty("1.universityID", paper.getUniversityID());
		props.setProperty("1.courseID", paper.getCourseID());
		props.setProperty("1.first", paper.getFirst());
		props.setProperty("1.last", paper.getLast());
		props.setProperty("1.student_identifier", paper.getStudentIdentifier());
		props.setProperty("1.email", paper.getEmail());
		props.setProperty("1.dept", paper.getDept());
		props.setProperty("1.number", paper.getNumber());
		props.setProperty("1.section", paper.getSection());
		props.setProperty("2.semester", paper.getSemester());
		props.setProperty("2.year", paper.getYear());
		props.setProperty("2.assignID", paper.getAssignmentID());
		props.setProperty("2.assignNum", paper.getAssignmentNumber());
		props.setProperty("2.assignName", paper.getAssignmentName());
		// This count excludes the working draft, which has no numbered keys.
		props.setProperty("2.numDrafts", (new Integer(paper.getDrafts().size())).toString());
		
		return props;
	}
	
	/**
	 * Set up all of the necessary directories & folders
	 * for the conversion to object jar. The structure that
	 * is being created is:
	 *   <br>Draft - all drafts are in their own subdirectory
	 *   <br>&nbsp;&nbsp;Files - all of the files for the draft
	 *   <br>&nbsp;&nbsp;Comment - all comments are in their own subdirectory
	 *   <br>&nbsp;&nbsp;&nbsp;&nbsp;Files - all of the files for the comment in question
	 * @param stream the jarred output stream to write to
	 */
	private void createDirectories(JarOutputStream stream) throws IOException{
		Vector drafts = paper.getDrafts();
		int dsize = drafts.size();
		JarEntry entry;
		for (int i = 0; i < dsize; i++) {
			// The trailing slash makes the jar entry a directory. Directories are numbered by
			// position, starting from 0.
			String currentDir = "Draft" + i + '/';
			
			entry = new JarEntry(currentDir);
			stream.putNextEntry(entry);
			entry = new JarEntry(currentDir + "Files/");
			stream.putNextEntry(entry);
			
			int csize = ((Blaise_Draft) drafts.elementAt(i)).getCommentSize();
			for (int j = 0; j < csize; j++) {
				String currentCDir = currentDir + "Comment" + j + '/';
				
				entry = new JarEntry(currentCDir);
				stream.putNextEntry(entry);
				entry = new JarEntry(currentCDir + "Files/");
				stream.putNextEntry(entry);
			}
		}
		
		// The working draft directories are always created, even for a paper with no drafts.
		entry = new JarEntry("WorkingDraft/");
		stream.putNextEntry(entry);
		entry = new JarEntry("WorkingDraft/Files/");
		stream.putNextEntry(entry);
	}
	
	/**
	 * Given a Draft, this will add the
	 * draft's properties to props,
	 * prefixed by the appropriate identifier.
	 * @param props the Properties to place info into
	 * @param draft a draft to get properties from
	 * @param workingD true if draft is the working draft
	 */
	private static void appendDraftProps(Properties props, Blaise_Draft draft, boolean workingD){
		if (workingD) {
			// Only the external body filename of the working draft is stored. Its other fields get
			// no properties.
			if (draft.hasExternalBody())
				props.setProperty("2.workingDraft.extBodyFilename", draft.getExternalBodyFilename());
		} else {
			// Draft numbers are 1-based strings, and directories are 0-based. For example, draft
			// number "3" gets keys starting with "1.draft2." and "2.draft2.". A non-numeric number
			// throws NumberFormatException.
			int draftNum = Integer.parseInt(draft.getDraftNumber()) - 1;
			String draft1 = "1.draft" + draftNum + '.';
			String draft2 = "2.draft" + draftNum + '.';
			props.setProperty(draft1 + "draftID", draft.getDraftID());
			props.setProperty(draft1 + "draft_number", draft.getDraftNumber());
			props.setProperty(draft1 + "title", draft.getTitle());
			props.setProperty(draft2 + "turninDate", draft.getTurninDate());
			props.setProperty(draft1 + "isModified", draft.getIsModified());
			// Readers use this count to know how many "commentN" key groups to expect.
			props.setProperty(draft2 + "numComments", (new Integer(draft.getCommentSize())).toString());
			if (draft.hasExternalBody())
				props.setProperty(draft2 + "extBodyFilename", draft.getExternalBodyFilename());
		}
	}
	
	/**
	 * Given a draft, write to the output stream
	 * all of the requisite info & files
	 * @param draft the Blaise_Draft to write to stream
	 * @param stream the jarred output stream to write to
	 * @param workingD true, if draft is the working draft
	 * @throws IOException if something goes wrong during IO operations
	 */
	private static void addDraft(Blaise_Draft draft, JarOutputStream stream, boolean workingD) throws IOException{
		String base;

		if (workingD){
			base = "WorkingDraft/";
		} else{
			// The directory comes from the draft number here, but createDirectories and addComment
			// use the draft's position in the vector. The draft at position i must have draft
			// number i + 1, or its files and its comments end up under different DraftN
			// directories.
			int num = Integer.parseInt(draft.getDraftNumber()) - 1;
			base = "Draft" + num + '/';
		}
		
		JarEntry entry;
		
		// get the external file container for the file
		addEFContainer(draft, stream, base + "Files/");
		
		// add the html portion only if the draft
		// doesn't have an external body
		if (!draft.hasExternalBody()) {
			entry = new JarEntry(base + "draft.html");
			stream.putNextEntry(entry);
			// Closing this writer would close the whole jar stream, so it is only flushed. It
			// encodes with the platform default charset.
			Writer w = new BufferedWriter(new OutputStreamWriter(stream));
			w.write(draft.getBody());
			w.flush();
			stream.closeEntry();
		}
	}
	
	/**
	 * Given a comment, this will add the
	 * comment's properties to props,
	 * prefixed by the appropriate identifier.
	 * @param props the Properties to append info to
	 * @param comment the comment to get properties from
	 * @param draftNum the number of the draft, as ordered by the paper
	 * @param commentNum the number of the comment, as ordered by the draft
	 */
	private static void appendCommentProps(Properties props, Blaise_Comment comment, int draftNum, int commentNum){
		// Keys look like "1.draft2.comment0.commentID", with the same 0-based numbers used for the
		// directory names.
		String comment1 = "1.draft" + draftNum + ".comment" + commentNum + '.';
		String comment2 = "2.draft" + draftNum + ".comment" + commentNum + '.';
		props.setProperty(comment1 + "commentID", comment.getCommentID());
		props.setProperty(comment1 + "graderID", comment.getGraderID());
		props.setProperty(comment1 + "isPublic", comment.getIsPublic());
		props.setProperty(comment1 + "grader_name", comment.getGraderName());
		props.setProperty(comment1 + "aspect_x", comment.getAspectX());
		props.setProperty(comment1 + "aspect_y", comment.getAspectY());

		if (comment.hasExternalBody())
			props.setProperty(comment2 + "extBodyFilename", comment.getExternalBodyFilename());
	}
	
	/**
	 * Write the requisite comment files & info
	 * to the output stream. Note that the comment
	 * will be encapsulated in the Draft's directory.
	 * Thus the writing of a comment requires knowing
	 * which draft it comes from.
	 * @param comment the Blaise_Comment to write to stream
	 * @param stream the jarred output stream to write to
	 * @param draftNum the number of the draft, as ordered by the paper, to which the comment applies
	 * @param commentNum the number of the comment, as order by the draft, to which the comment applies
	 * @throws IOException if something goes wrong during IO
	 */
	private static void addComment(Blaise_Comment comment, JarOutputStream stream, int draftNum, int commentNum) throws IOException{
		String base = "Draft" + draftNum + "/Comment" + commentNum + '/';
		JarEntry entry;
		
		// let the external file object be dealt with...
		addEFContainer(comment, stream, base + "Files/");
		
		// ...and only add if comment has no external body
		if (!comment.hasExternalBody()){
			entry = new JarEntry(base + "comment.html");
			stream.putNextEntry(entry);
			// Same as in addDraft: the writer is flushed, not closed, so the jar stream stays
			// usable.
			Writer w = new BufferedWriter(new OutputStreamWriter(stream));
			w.write(comment.getBody());
			w.flush();
			stream.closeEntry();
		
			entry = new JarEntry(base + "scribbles.props");
			stream.putNextEntry(entry);
			// putNextEntry closes the entry before it. So comment.html, scribbles.props and
			// notes.props each end cleanly, and only the last one needs the closeEntry below.
			getScribblesProps(comment).store(stream, null);
		
			entry = new JarEntry(base + "notes.props");
			stream.putNextEntry(entry);
			getNotesProps(comment).store(stream, null);
		
			stream.closeEntry();
		}
	}
	
	/**
	 * Given a comment, get a Properties representation
	 * of this comment's set of scribbles
	 * @param comment the Blaise_Comment to read scribbles from
	 */
	private static Properties getScribblesProps(Blaise_Comment comment){
		Properties sprops = new Properties();
		Vector scribs = comment.getScribbles();
		int size = scribs.size();
		sprops.setProperty("numScribs", Integer.toString(size));
		for (int i = 0; i < size; i++){
			// Each scribble gets keys such as "0.red" and "0.lines", next to the count stored
			// under "numScribs".
			String base = i + ".";

			Scribble scrib = (Scribble)scribs.elementAt(i);

			Color c = scrib.getColor();
			sprops.setProperty(base + "red", Integer.toString(c.getRed()));
			sprops.setProperty(base + "blue", Integer.toString(c.getBlue()));
			sprops.setProperty(base + "green", Integer.toString(c.getGreen()));

			sprops.setProperty(base + "width", Integer.toString(scrib.getWidth()));
			sprops.setProperty(base + "offset", Integer.toString(scrib.getOffset()));
			// Height and xDist are written as doubles. Width and offset are written as ints.
			sprops.setProperty(base + "height", Double.toString(scrib.getHeight()));
			sprops.setProperty(base + "xDist", Double.toString(scrib.getXDistanceFromOffset()));

			sprops.setProperty(base + "lines", scrib.getLineString());
		}
		
		return sprops;
	}
	
	/**
	 * Given a comment, get a Properties representation
	 * of this comment's set of notes
	 * @param comment the Blaise_Comment to read notes from
	 */
	private static Properties getNotesProps(Blaise_Comment comment){
		Properties nprops = new Properties();
		Vector notes = comment.getNotes();
		int size = notes.size();
		nprops.setProperty("numNotes", Integer.toString(size));
		for (int i = 0; i < size; i++){
			String base = i + ".";
			Note note = (Note)notes.elementAt(i);
			
			Color c = note.getNoteColor();
			nprops.setProperty(base + "red", Integer.toString(c.getRed()));
			nprops.setProperty(base + "blue", Integer.toString(c.getBlue()));
			nprops.setProperty(base + "green", Integer.toString(c.getGreen()));
				
			nprops.setProperty(base + "nID", note.getNoteID());
				
			// icon position
			Point p = note.getIconPoint();
			// The casts truncate the coordinates. An icon point at 12.7 is stored as "12".
			nprops.setProperty(base + "iPx", Integer.toString((int) p.getX()));
			nprops.setProperty(base + "iPy", Integer.toString((int) p.getY()));
				
			// frame position
			Rectangle r = note.getFrameRectangle();
			nprops.setProperty(base + "fPx", Integer.toString((int) r.getX()));
			nprops.setProperty(base + "fPy", Integer.toString((int) r.getY()));
			nprops.setProperty(base + "fPw", Integer.toString((int) r.getWidth()));
			nprops.setProperty(base + "fPh", Integer.toString((int) r.getHeight()));
				
			nprops.setProperty(base + "title", note.getTitle());
			nprops.setProperty(base + "text", note.getText());
			// The value is stored as the text "true" or "false".
			nprops.setProperty(base + "isOpen", Boolean.toString(note.isOpen()));
		}
		
		return nprops;
	}
	
	private static void addEFContainer(ExternalFileContainer cont, JarOutputStream stream, String base) throws IOException{
		if (cont.hasExternalBody()) {
			// A file link takes precedence. The in-memory body is used only when
			// getExternalBodyLink returns null.
			JarEntry entry = new JarEntry(base + cont.getExternalBodyFilename());
			File file = cont.getExternalBodyLink();

			// check if link, file, or in memory
			if (file == null) {
				byte[] bArray = cont.getExternalBody();
				if (bArray == null) {
					// The container reports an external body but has neither a link nor bytes.
					// This fails the save instead of writing an empty entry.
					throw new IllegalStateException(
						"Container claims to have external body, but"
							+ " does not.\nContainer:"
							+ cont);
				}

				stream.putNextEntry(entry);
				stream.write(bArray);
			} else {
				stream.putNextEntry(entry);
				// The size is taken from the file's current length before its bytes are copied in.
				entry.setSize(file.length());
				DocumentUtilities.fileToStream(file, stream);
			}
		}

		Vector files = cont.getExternalFiles();
		// The external body above is still written when there are no external files.
		if (files == null || files.size() == 0) {
			return;
		}

		// we have files, take care of it
		int size = files.size();
		for (int i = 0; i < size; i++) {
			ExternalFile ef = (ExternalFile) (files.elementAt(i));
			JarEntry entry = new JarEntry(base + ef.getFilename());
			File file = ef.getFileReference();

			// maybe we have a link...
			if (file != null) {
				stream.putNextEntry(entry);
				entry.setSize(file.length());
				DocumentUtilities.fileToStream(file, stream);
			} else {
				// maybe we have a byte array
				byte[] bArray = ef.getByteArray();
				if (bArray != null) {
					stream.putNextEntry(entry);
					stream.write(bArray);
				} else {
					// an object is only checked, not written
					try {
						// The cast only checks that the object is serializable. Nothing is written
						// for it.
						Serializable ser = (Serializable) ef.getObject();
					} catch (ClassCastException cce) {
					} catch (NullPointerException npe) {
						throw new IllegalStateException(
							"External File contains no data...");
					}
				}
			}
		}
	}
}// BlaiseFile
