/*
 * Builds a Blaise_Paper's drafts and comments from a jar file in two phases. setPaperProperties
 * reads "1."- and "2."-prefixed property keys to create every draft and its comments and attach
 * them to the paper. handleEntry is then called once per jar entry and routes it by path to a
 * draft, comment, working-draft, directory or miscellaneous handler, which fills in bodies,
 * external bodies, scribbles, notes and attached files on objects already on the paper. Both
 * phases read the shared paper, so setPaper must come first, and setJarFile must come before
 * handleEntry because every handler opens its stream through jf. makeArrays decides whether file
 * bytes are loaded into memory.
 */
package edu.renvonia.blaise.version2.documents;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Supports the creation of a {@link edu.renvonia.blaise.version2.documents.Blaise_Paper} from a jar file.
 *
 */

public abstract class BasicFileHandler {
    
    protected Blaise_Paper paper;
    
    protected Properties props;
    
    protected Vector drafts;
    
    /**
     * When false, attached files become ExternalFile objects with null contents, and draft and
     * working-draft external bodies are skipped. For comments the external-body check is skipped
     * entirely, so that file is added as an ordinary ExternalFile with null contents.
     */
    protected boolean makeArrays = true;
    
    public final void setJarFile(JarFile jf){
	this.jf = jf;
    }
    
    protected final InputStream getInputStream(JarEntry je) throws java.io.IOException {
	return jf.getInputStream(je);
    }
    
    private static final boolean debug = true;
    
    private JarFile jf;
        
    public void setPaper(Blaise_Paper p){
	this.paper = p;
    }
    
    public Blaise_Paper getPaper(){
	return paper;
    }

    /**
     * Needs setPaper to have been called, because the paper's ID is copied into each draft and
     * comment. A missing or non-numeric "2.numDrafts" makes parseInt throw NumberFormatException
     * before any draft is built. Drafts are created in index order 0 to numDrafts-1, so
     * paper.getDraft(n) later matches the "Draft<n>/" directory in the jar.
     */
    public void setPaperProperties(Properties props){
	this.props = props;
	System.out.println("Paper Props:");
	System.out.println(props);
	
	drafts = new Vector();
	
	int numDrafts = Integer.parseInt(props.getProperty("2.numDrafts"));
		
	String paperID = paper.getPaperID();
			
	for(int i = 0; i < numDrafts; i++){
	    
	    Blaise_Draft draft = new Blaise_Draft();
	    int numComments = setDraftProperties(draft, props, i, paperID);
	    
	    String draftID = draft.getDraftID();
	    
	    // setComments is called only when the count is positive, so a draft with no comments keeps
	    // whatever comments it was constructed with.
	    if(numComments > 0){
		Vector comments = new Vector();
		
		for(int j = 0; j < numComments; j++){
		    Blaise_Comment comment = new Blaise_Comment();
		    setCommentProperties(comment, props, i, j, paperID, draftID);
		
		    comments.add(comment);
		}
		
		draft.setComments(comments);
	    }
	    
	    drafts.add(draft);
	}
	
	paper.setDrafts(drafts);
	String s;
	if((s = props.getProperty("2.workingDraft.extBodyFilename")) != null){
	    paper.getWorkingDraft().setExternalBodyFilename(s);
	}
    }
    
    /**
     * Keys are the prefix plus the directory number, so dirNum 3 reads "1.draft3.title" and
     * "2.draft3.turninDate". Returns the draft's comment count. A missing value gives
     * parseInt(null), which throws NumberFormatException and is caught, so both a missing and a
     * non-numeric count become 0.
     */
    protected static int setDraftProperties(Blaise_Draft draft, Properties props, int dirNum, String paperID){
	String s;
	
	String tempD1 = "1.draft"+dirNum;
	String tempD2 = "2.draft"+dirNum;
	
	draft.setDraftID(props.getProperty(tempD1+".draftID"));
	draft.setPaperID(paperID);
	draft.setDraftNumber(props.getProperty(tempD1+".draft_number"));
	draft.setTitle(props.getProperty(tempD1+".title"));
	draft.setTurninDate(props.getProperty(tempD2+".turninDate"));
	draft.setIsModified(props.getProperty(tempD1+".isModified"));
	
	if((s = props.getProperty(tempD2+".extBodyFilename")) != null){
	    draft.setExternalBodyFilename(s);
	    if(debug)System.out.println("draft " + dirNum + " external body file name found: " + s);
	}
	
	try{
	    return Integer.parseInt(props.getProperty(tempD2+".numComments"));
	}
	catch(NumberFormatException nfe){
	    return 0;
	}
	
    }
    
    /**
     * Keys nest the comment number under the draft, so draft 1, comment 2 reads
     * "1.draft1.comment2.graderID". The paper and draft IDs are passed in rather than read from
     * props.
     */
    protected static void setCommentProperties(Blaise_Comment comment, Properties props, int draftDirNum, int commentDirNum, String paperID, String draftID){
	String s;
	
	String tempC1 = "1.draft" + draftDirNum+".comment"+commentDirNum;
	String tempC2 = "2.draft" + draftDirNum+".comment"+commentDirNum;
	
	
	comment.setCommentID(props.getProperty(tempC1+".commentID"));
	comment.setPaperID(paperID);
	comment.setGraderID(props.getProperty(tempC1+".graderID"));
	comment.setDraftID(draftID);
	comment.setIsPublic(props.getProperty(tempC1+".isPublic"));
	comment.setGraderName(props.getProperty(tempC1+".grader_name"));
	comment.setAspectX(props.getProperty(tempC1+".aspect_x"));
	comment.setAspectY(props.getProperty(tempC1+".aspect_y"));
	
	
	if((s = props.getProperty(tempC2+".extBodyFilename")) != null){
	    comment.setExternalBodyFilename(s);
	    if(debug)System.out.println("comment " + commentDirNum +
		    " of draft" + draftDirNum + " external body file name found: " + s);
	}
	
    }
    
    /**
     * The draft-number test runs first, so "Draft2/Comment0/comment.html" goes to the draft
     * handler with comment number 0. "WorkingDraft/..." cannot match because the draft pattern is
     * anchored at the start of the name.
     */
    public void handleEntry(JarEntry entry) throws java.io.IOException {
	if(debug)System.out.println("handleEntry called with:"+ entry);
	
        if(entry.isDirectory()) {
            handleDirectoryEntry(entry);
        } else {
            String name = entry.getName();
            int dn = -1;
            int cn = -1;
            
            // first, check for draft number;
            // if no draft number, then do other things
            
            dn = getDraftNumber(name);
            // Comment numbers are looked up only inside a draft directory. A -1 result makes the
            // entry count as a draft-level file.
            if(dn != -1){
        	cn = getCommentNumber(name);
        	handleDraftEntry(entry, dn, cn);
            }
            else if (name.startsWith("WorkingDraft/")) {
                handleWorkingDraftEntry(entry);
            } else {
                handleMiscEntry(entry);
            }
        }	
    }
    
    /**
     * Does nothing by default; subclasses can override it to act on directory entries.
     */
    protected void handleDirectoryEntry(JarEntry entry) throws java.io.IOException {
    }
    
    /**
     * The stream is opened up front and each branch closes it before returning. Returns the new
     * ExternalFile, or null when the entry was consumed as a body, external body, scribbles or
     * notes. A commentNum of -1 means the entry belongs to the draft itself.
     */
    protected ExternalFile handleDraftEntry(Blaise_Draft draft, Blaise_Comment comment, JarEntry entry, int draftNum, int commentNum) throws java.io.IOException {
        String name = entry.getName();
        InputStream stream = getInputStream(entry);
        if(commentNum == -1) {	 //working on a draft
            if(name.equals("Draft" + draftNum + "/draft.html")) {
        	draft.setBody(DocumentUtilities.getStreamContentsAsString(stream));
        	stream.close();
        	return null;
            }
            else {
        	if (debug)System.out.println("Draft ("+draftNum+")= " + draft);
        	
        	String extBfn = draft.getExternalBodyFilename();
        	// Matches by suffix, so an external body named "a.pdf" is recognised at
        	// "Draft0/Files/a.pdf".
        	if(extBfn != null && name.endsWith( "Files/" + extBfn) ) {
        	    if (makeArrays) {
        		draft.setExternalBody(DocumentUtilities.getInputStreamAsByteArray(stream));
        	    }
        	    stream.close();
        	    
        	    return null;
        	}
        	
            	// Keeps only the text after the last slash, so "Draft0/Files/img.png" yields
            	// "img.png". A name with no slash gives -1 + 1 = 0 and keeps the whole name.
            	int i = name.lastIndexOf('/');
        	ExternalFile ef = new ExternalFile(name.substring(i+1,name.length()),
        	        	                   makeArrays ? DocumentUtilities.getInputStreamAsByteArray(stream) : null, null, null);
        	draft.addExternalFile(ef);
        	if (debug)System.out.println("added");
        	stream.close();
        	return ef;
            }
	}
        // else we are working on a comment
        String cNameStart =  "Draft" + draftNum+"/Comment" +commentNum +"/";
            
        if( name.equals(cNameStart + "comment.html") ) {
            comment.setBody(DocumentUtilities.getStreamContentsAsString(stream));
            stream.close();
            return null;
            
        } else if( name.equals(cNameStart + "scribbles.props") ) {
            // makeScribbles opens its own stream on the entry, so the stream opened above is
            // closed here without being read. The same applies to notes below.
            comment.setScribbles(makeScribbles(entry));
            stream.close();
            return null;
            
        } else if( name.equals(cNameStart + "notes.props") ) {
            comment.setNotes(makeNotes(entry));
            stream.close();
            return null;
        }    
        
        // When arrays are off, this check is skipped and a comment's external body file falls
        // through to become an ordinary ExternalFile with null contents.
        if (makeArrays){
            String extBfn = comment.getExternalBodyFilename();
            if( extBfn != null && name.endsWith("Files/" + extBfn) ) {
        	comment.setExternalBody(DocumentUtilities.getInputStreamAsByteArray(stream));
        	stream.close();
        	return null;
            }
        }
	    
        int i = name.lastIndexOf('/');
        ExternalFile ef = 
        	new ExternalFile(name.substring(i+1,name.length()), makeArrays ? DocumentUtilities.getInputStreamAsByteArray(stream) : null, null, null);
        comment.addExternalFile(ef);
        stream.close();
        return ef;	
    }
    
    /**
     * Resolves the draft and, for commentNum 0 or above, the comment from the objects that
     * setPaperProperties built, then passes them to the overload that does the work.
     */
    protected ExternalFile handleDraftEntry(JarEntry entry, int draftNum, int commentNum) throws java.io.IOException {
        Blaise_Draft draft = paper.getDraft(draftNum);
        Blaise_Comment comment = null;
        if(commentNum >= 0) {
            comment = (Blaise_Comment)draft.getComments().elementAt(commentNum);
        }
        return handleDraftEntry(draft, comment, entry, draftNum, commentNum);
    }
    
    /**
     * Does nothing by default; it receives entries that are neither directories, draft files nor
     * working-draft files.
     */
    protected void handleMiscEntry(JarEntry entry) throws java.io.IOException {
    }
    
    /**
     * Follows the same order as the draft branch: the body file first, then the external body,
     * then any other file as an attachment on the paper's working draft.
     */
    protected ExternalFile handleWorkingDraftEntry(JarEntry entry) throws java.io.IOException {

	
        String name = entry.getName();
        
        Blaise_Draft draft = paper.getWorkingDraft();
        
        InputStream stream = getInputStream(entry);
        if(name.equals("WorkingDraft/draft.html")) {
            draft.setBody(DocumentUtilities.getStreamContentsAsString(stream));
            stream.close();
            return null;
        }

	
        String extBfn = draft.getExternalBodyFilename();
        if(extBfn != null && name.endsWith( "Files/" + extBfn) ) {
	    if (makeArrays) {
		draft.setExternalBody(DocumentUtilities.getInputStreamAsByteArray(stream));
	    }
	    stream.close();
            return null;
        }

        int i = name.lastIndexOf('/');
        ExternalFile ef = new ExternalFile(name.substring(i+1,name.length()),
        				   makeArrays ? DocumentUtilities.getInputStreamAsByteArray(stream) : null, null, null);
        draft.addExternalFile(ef);
        stream.close();
        return ef;
    }
    
    /**
     * A scribble file holds "numScribs" followed by keys prefixed with the scribble index, such as
     * "0.red" and "0.lines". A missing count returns an empty vector. A missing colour, width,
     * offset, height or xDist key for an index in range makes parsing throw.
     */
    protected Vector makeScribbles(JarEntry entry) throws java.io.IOException {
        
        InputStream stream;
        
        Properties sprops;
        
        stream = jf.getInputStream(entry);
        sprops = new Properties();
        sprops.load(stream);
        stream.close();
        
        Vector scribs;
        scribs = new Vector();
        String numScribs = sprops.getProperty("numScribs");
        if(numScribs == null){
            return scribs;
        }
        int size = Integer.parseInt(numScribs);
        String base;
        for(int j = 0; j < size; j++) {
            base = j + ".";
            // j is counter to keep track of number of scribble in file
            Color color = new Color(Integer.parseInt(sprops.getProperty(base + "red")), 
                    Integer.parseInt(sprops.getProperty(base + "green")), 
                    Integer.parseInt(sprops.getProperty(base + "blue")));
            int width = Integer.parseInt(sprops.getProperty(base + "width"));
            int offset = Integer.parseInt(sprops.getProperty(base + "offset"));
            double height = Double.parseDouble(sprops.getProperty(base + "height"));
            double xDist = Double.parseDouble(sprops.getProperty(base + "xDist"));
            
            
            // Points are separated by "#" and coordinates by "*". Each point after the first is
            // joined to the one before it, so "1*2#3*4#5*6" gives lines (1,2)-(3,4) and
            // (3,4)-(5,6).
            StringTokenizer tok1 = new StringTokenizer(sprops.getProperty(base + "lines"), "#");
            // -1 marks that no point has been read yet, so the first token only seeds the start of
            // the first line.
            double prev_x = -1;
            double prev_y = -1;
            Vector lines = new Vector();
            while(tok1.hasMoreTokens()) {
                StringTokenizer tok2 = new StringTokenizer((String) tok1.nextElement(), "*");
                if (prev_x == -1) {
                    prev_x = Double.parseDouble((String) tok2.nextElement());
                    prev_y = Double.parseDouble((String) tok2.nextElement());
                }
                else {
                    double new_x = Double.parseDouble((String) tok2.nextElement());
                    double new_y = Double.parseDouble((String) tok2.nextElement());
                    lines.add(new ScribbleLine(prev_x, prev_y, new_x, new_y));
                    prev_x = new_x;
                    prev_y = new_y;
                }
                
            }
            
            scribs.addElement(new Scribble(width, color, offset, height, xDist, lines));
        }
        return scribs;
    }
    
    /**
     * Each note uses keys prefixed with its index. fPx, fPy, fPw and fPh form the rectangle, and
     * iPx and iPy form the point. A missing "numNotes" returns an empty vector.
     */
    protected Vector makeNotes(JarEntry entry) throws java.io.IOException {
        
        InputStream stream;
        Properties nprops;
        
        stream = jf.getInputStream(entry);
        nprops = new Properties();
        nprops.load(stream);
        stream.close();
        Vector notes = new Vector();
        String numNotes = nprops.getProperty("numNotes");
        if (numNotes == null) {
            return notes;
        }
        int size = Integer.parseInt(numNotes);
        String base;
        for (int i = 0; i < size; i++) {
            base = i + ".";
            
            Color color = new Color(Integer.parseInt(nprops.getProperty(base + "red")),
            	    Integer.parseInt(nprops.getProperty(base + "green")),
            	    Integer.parseInt(nprops.getProperty(base + "blue")));
            Rectangle rect = new Rectangle(Integer.parseInt(nprops.getProperty(base + "fPx")),
            	    Integer.parseInt(nprops.getProperty(base + "fPy")),
            	    Integer.parseInt(nprops.getProperty(base + "fPw")),
            	    Integer.parseInt(nprops.getProperty(base + "fPh")));
            Point point = new Point(Integer.parseInt(nprops.getProperty(base + "iPx")),
        	    Integer.parseInt(nprops.getProperty(base + "iPy")));
            String nID = nprops.getProperty(base + "nID");
            String title = nprops.getProperty(base + "title");
            String text = nprops.getProperty(base + "text");
            // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing
            // key gives false.
            boolean  isOpen = Boolean.parseBoolean(nprops.getProperty(base + "isOpen"));
            
            notes.addElement(new Note(nID, point, color, title, rect, text, isOpen));
            
        }
        return notes;
    }

    /**
     * D_DIR_BEFORE_LENGTH is the length of "Draft" and D_DIR_AFTER_LENGTH that of the slash. For
     * "Draft12/draft.html" the match ends at 8, and substring(5, 7) gives "12".
     */
    protected static final Pattern D_DIR = Pattern.compile("^(Draft)[0-9]+/");
    protected static final int D_DIR_BEFORE_LENGTH = 5;
    protected static final int D_DIR_AFTER_LENGTH = 1;
    /**
     * Unlike D_DIR, this pattern is not anchored, so the substring is offset by m.start(). For
     * "Draft1/Comment3/comment.html" the match spans 6 to 16, and substring(14, 15) gives "3".
     * C_DIR_BEFORE_LENGTH is the length of "/Comment".
     */
    protected static final Pattern C_DIR = Pattern.compile("/Comment[0-9]+/");
    protected static final int C_DIR_BEFORE_LENGTH = 8;
    protected static final int C_DIR_AFTER_LENGTH = 1;
    protected int getDraftNumber(String name){
	int dn = -1;
	
	Matcher m = D_DIR.matcher(name);
	
	if(m.find()){
	    try{
		// The digits can fail to parse only when they overflow an int. dn then stays -1, and
		// handleEntry treats the entry as a working-draft or miscellaneous file.
		dn = Integer.parseInt(name.substring(D_DIR_BEFORE_LENGTH, m.end()-D_DIR_AFTER_LENGTH));
	    }
	    catch(NumberFormatException nfe){
		System.out.println("parse error in name:" + name + " in getDraftNumber");
	    }
	}
	
	return dn;
    }
    
    protected int getCommentNumber(String name){
	int cn = -1;
	
	Matcher m = C_DIR.matcher(name);
	
	if(m.find()){
	    try{ 
		
		// On overflow cn stays -1, so the entry is handled as a file of the draft rather than of a
		// comment.
		cn = Integer.parseInt(name.substring(C_DIR_BEFORE_LENGTH+m.start(), m.end()-C_DIR_AFTER_LENGTH));
	    }
	    catch(NumberFormatException nfe){
		System.out.println("parse error in name:" + name + " in getCommentNumber");
	    }
	}
	
	return cn;
    }

    
}
