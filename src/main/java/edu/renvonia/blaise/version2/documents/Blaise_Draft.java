/*
 * Holds one draft of a paper: identifying strings, title, body, turn-in date and a modification
 * flag, plus a vector of Blaise_Comment objects attached to it. Comments are added, removed by
 * grader name, counted and printed through that vector. Equality between two drafts is decided by
 * draft number alone. An optional external body and an attached-file list work as on a comment,
 * each through a holder created on first use. print writes the draft and then each of its comments
 * to standard output.
 */
package edu.renvonia.blaise.version2.documents;

import java.io.File;
import java.util.Objects;
import java.util.Vector;

/**=======================================================
 *  <p>The Blaise_Draft class contains a vector of Comment(s) as well as the
 * string data for the Draft of a paper.
 * 
 * 
 * @see Blaise_Document()
 * @see Blaise_Paper()
 * @see Blaise_Writer()
 * @see Blaise_Comment()
 * @see Blaise_Grader()
 * @see Blaise_Note()
 * @see Blaise_Assignment()
 * </p>
 */
public class Blaise_Draft implements ExternalFileContainer{

   private String draftID;
   private String paperID;
   private String draft_number;
   private String title;
   private String body;
   private String turninDate;
   /**
    * A String flag that both constructors start empty; only setIsModified changes it here.
    */
   private String isModified;

   private Vector comments;
   private boolean hasExternalBody;
   private ExternalFile externalBody;
   private Vector externalFiles = null;
   
   public Blaise_Draft() {
       draftID       = "";
       paperID       = "";
       draft_number  = "";
       title         = "";
       body          = "";
       turninDate    = "";
       // comments starts empty and non-null, which getCommentSize, hasComments, removeComment and
       // print rely on.
       comments      = new Vector();
       isModified    = "";
	   hasExternalBody = false;
	   externalBody = null;
   }

   public Blaise_Draft (String draftID,
                        String paperID,
                        String draft_number,
                        String title,
                        String body,
                        String turninDate,
                        Vector comments)
   {
      this.draftID      = draftID;
      this.paperID      = paperID;
      this.draft_number = draft_number;
      this.title        = title;
      this.body         = body;
      this.turninDate   = turninDate;
      // The comments vector is kept by reference and may be null. In that case only addComment
      // recovers, by making a new vector; the size, search and print methods throw
      // NullPointerException.
      this.comments     = comments;
      this.isModified   = "";

   }

   public String getDraftID()
   {
      return this.draftID;
   }

   public void setDraftID(String id)
   {
      this.draftID = id;
   }

   public String getPaperID()
   {
      return this.paperID;
   }

   public void setPaperID(String id)
   {
      this.paperID = id;
   }

   public String getDraftNumber()
   {
      return this.draft_number;
   }

   public void setDraftNumber(String draft_numb)
   {
      this.draft_number = draft_numb;
   }

   public String getTitle()
   {
      return this.title;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public String getBody()
   {
      return this.body;
   }

   public void setBody(String body)
   {
      this.body = body;
   }

   public String getTurninDate()
   {
      return this.turninDate;
   }

   public void setTurninDate(String date)
   {
      this.turninDate = date;
   }

   public String getIsModified()
   {
     return this.isModified;
   }

   public void setIsModified(String mod)
   {
     this.isModified = mod;
   }

   public Vector getComments()
   {
      return this.comments;
   }

   public void setComments(Vector comments)
   {
      this.comments = comments;
   }

   public Blaise_Comment removeComment(String graderName)
   {
      // Scans in list order and removes only the first comment whose grader name matches exactly,
      // so each comment's grader name must be non-null. For example, with grader names A, B, A and
      // graderName A, index 0 is removed and the later A stays. Returning right after
      // removeElementAt means the shifted indices are never stepped over.
      for (int i=0; i<this.comments.size(); i++) {
        Blaise_Comment current = (Blaise_Comment)this.comments.elementAt(i);
        if (current.getGraderName().equals(graderName)) {
           this.comments.removeElementAt(i);
           return current;
        }
      }
      return null;
   }

   public int getCommentSize()
   {
     return comments.size();
   }

   /**
     * Add a comment to the draft. 
     * @param new_comment The comment to add.
     */
   public void addComment(Blaise_Comment new_comment)
   {
      // Creating the vector on demand lets a draft built with null comments still accept new ones.
      // The comment goes after any existing ones.
      if (this.comments == null) this.comments = new Vector();
      this.comments.addElement(new_comment);
   }

   /**
     * Do we have any comments.
     * @return Return true if we have comments.
     */
   public boolean hasComments() {
       if (comments.size() > 0) return true;
       return false;
   }


   public boolean equals(Blaise_Draft other) {
      // Drafts match when their draft numbers are equal by Objects.equals, so two null numbers
      // also count as equal. Ids, titles and bodies are ignored, and other must not be null.
      if (Objects.equals(this.draft_number, other.getDraftNumber())) return true;
      else return false;
   }
   
	// //////////////////
	// External File Methods
	// /////////////////

    public boolean hasExternalBody() {
	    return hasExternalBody;
    }

    public void removeExternalBody() {
	    hasExternalBody = false;
	    externalBody = null;
    }

	public String getExternalBodyFilename() {
		if (externalBody == null) return null;
		return externalBody.getFilename();
	}
	
	public void setExternalBodyFilename(String fn) {
		// Creates the holder if needed but leaves hasExternalBody unchanged; only setExternalBody
		// and setExternalBodyLink set the flag.
		if (externalBody == null) externalBody = new ExternalFile();
		externalBody.setFilename(fn);
	}
	
	public byte[] getExternalBody() {
		if (externalBody == null) return null;
		return externalBody.getByteArray();
	}
	
	public void setExternalBody(byte[] body) {
		if (externalBody == null) externalBody = new ExternalFile();
		externalBody.setByteArray(body);
		hasExternalBody = true;
	}
	
	public File getExternalBodyLink() {
		if (externalBody == null) return null;
		return externalBody.getFileReference();
	}
	
	public void setExternalBodyLink(File link) {
		if (externalBody == null) externalBody = new ExternalFile();
		// link must not be null. The stored filename is the last path element, as File.getName
		// returns it.
		externalBody.setFilename(link.getName());
		externalBody.setFileReference(link);
		hasExternalBody = true;
	}
	
	public void addExternalFile(ExternalFile ef) {
		if (externalFiles == null) externalFiles = new Vector();
		externalFiles.add(ef);
	}
	
	/**
	 * Returns the previous vector, possibly null, so the caller can keep or discard the old list.
	 */
	public Vector setExternalFiles(Vector v) {
		Vector temp = externalFiles;
		externalFiles = v;
		return temp;
	}
	
	public ExternalFile getExternalFile(int index) {
		if (externalFiles == null) return null;
		return (ExternalFile)externalFiles.elementAt(index);
	}
	
	public Vector getExternalFiles() {
		return externalFiles;
	}


   public void print() {
       System.out.println("************************** Blaise Draft ********************************");
       System.out.println("DraftID: " + draftID);
       System.out.println("PaperID: " + paperID);
       System.out.println("Draft Number: " + draft_number);
       System.out.println("Title: " + title);
       System.out.println("Turnin Date: " + turninDate);
       System.out.println("isModified: " + isModified);
       System.out.println("Body: " + body);
	   if (hasExternalBody())
		   System.out.println("External Body: " + externalBody);
       System.out.println("External Files:");
	   if (externalFiles == null || externalFiles.size() == 0) System.out.println("none");
	   else {
		   int size = externalFiles.size();
		   for (int i=0;i<size;i++) System.out.println(externalFiles.elementAt(i));
	   }
       // comments must be non-null here. Each element is cast to Blaise_Comment and printed in
       // list order, nested inside this draft's block.
       int size = comments.size();
       System.out.println("Comments:");
       for (int i=0; i<size; i++) {
           Blaise_Comment comment = (Blaise_Comment)comments.elementAt(i);
           comment.print();
       }
       System.out.println("************************* End Blaise Draft ******************************");
   }
}
