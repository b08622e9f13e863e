/*
 * Holds one instructor comment on a paper draft. It carries identifying strings that tie it to a
 * paper, a draft and a grader, plus a visibility flag, a grade, an aspect position, a text body,
 * and vectors of scribbles, corrections and notes. An optional external body lives in one
 * ExternalFile holder, which whichever external-body setter runs first creates. A separate vector,
 * also created on first use, holds further attached ExternalFiles. print dumps every field to
 * standard output, casting scribbles to Scribble and corrections to CorrectionSet.
 */
package edu.renvonia.blaise.version2.documents;

import edu.renvonia.blaise.version2.util.CorrectionSet;

import java.io.File;
import java.util.Vector;

/**=======================================================
 *  <p>The Blaise_Comment class contains the string data stored in a 
 * Blaise document.  The data in a Blaise comment can be one of two things: (1)  A 
 * general note made by an instructor about a paper or (2)  A specific mark
 * attached to a particular aspect of the paper in the instructor's own writing style.
 * 
 * @see Blaise_Document()
 * @see Blaise_Paper()
 * @see Blaise_Writer()
 * @see Blaise_Draft()
 * @see Blaise_Grader()
 * @see Blaise_Note()
 * @see Blaise_Assignment()
 * </p>
 */
public class Blaise_Comment implements ExternalFileContainer{

   private String  commentID;
   private String  paperID;
   private String  graderID;
   private String  draftID;
   /**
    * Visibility is held as a String, not a boolean, and nothing in this class reads or checks its
    * value.
    */
   private String  isPublic;
   private String  grader_name;
   private String  assigned_grade;
   private String  aspect_x;
   private String  aspect_y;
   private String  body;
   private Vector  scribbles;
   private Vector  corrections;
   private Vector  notes;
   /**
    * This flag is what print tests. Only setExternalBody and setExternalBodyLink set it true, and
    * only removeExternalBody sets it false, whether or not externalBody itself is non-null.
    */
   private boolean hasExternalBody = false;
   private ExternalFile externalBody = null; 
   /**
    * Stays null until addExternalFile or setExternalFiles supplies a vector, so getExternalFiles
    * can return null.
    */
   private Vector externalFiles = null;

   public Blaise_Comment(String commentID,
                         String paperID,
                         String graderID,
                         String draftID,
                         String isPublic,
                         String grader_name,
						 String assigned_grade,
                         String aspect_x,
                         String aspect_y,
                         String body,
                         Vector scribbles,
                         Vector corrections)
   {
      this.commentID     = commentID;
      this.paperID       = paperID;
      this.graderID      = graderID;
      this.draftID       = draftID;
      this.isPublic      = isPublic;
      this.grader_name   = grader_name;
	  this.assigned_grade= assigned_grade;
      this.aspect_x      = aspect_x;
      this.aspect_y      = aspect_y;
      this.body          = body;
      // The vectors are kept by reference, not copied, so the caller and this comment share them.
      this.scribbles     = scribbles;
      this.corrections   = corrections;
      // notes has no constructor parameter and always starts as a new empty vector.
      this.notes         = new Vector();
   }

   public Blaise_Comment() {
       // The identifying strings and body start empty, and the three vectors start empty and
       // non-null, so print can loop over scribbles and corrections straight away.
       commentID     = "";
       paperID       = "";
       graderID      = "";
       draftID       = "";
       isPublic      = "";
       grader_name   = ""; 
       aspect_x      = "";
       aspect_y      = "";
       body          = "";
       scribbles     = new Vector();
       corrections   = new Vector();
       notes         = new Vector();
   }
   
   public String getCommentID()
   {
      return this.commentID;
   }

   public void setCommentID(String id)
   {
      this.commentID = id;
   }

   public String getPaperID()
   {
      return this.paperID;
   }

   public void setPaperID(String id)
   {
      this.paperID = id;
   }

   public String getGraderID()
   {
      return this.graderID;
   }


   public void setGraderID(String id)
   {
      this.graderID = id;
   }

   public String getDraftID()
   {
      return this.draftID;
   }

   public void setDraftID(String id)
   {
      this.draftID = id;
   }

   public String getIsPublic()
   {
      return this.isPublic;
   }

   public void setIsPublic(String isPub)
   {
      this.isPublic = isPub;
   }

   public String getGraderName()
   {
      return this.grader_name;
   }

   public void setGraderName(String name)
   {
      this.grader_name = name;
   }

   public String getAssignedGrade()
   {
      return this.assigned_grade;
   }

   public void setAssignedGrade(String grade)
   {
      this.assigned_grade = grade;
   }


   public String getAspectX()
   {
      return this.aspect_x;
   }

   public void setAspectX(String x)
   {
      this.aspect_x = x;
   }

   public String getAspectY()
   {
      return this.aspect_y;
   }

   public void setAspectY(String y)
   {
      this.aspect_y = y;
   }

   public String getBody()
   {
      return this.body;
   }

   public void setBody(String body)
   {
      this.body = body;
   }

   public Vector getScribbles()
   {
      return this.scribbles;
   }

   public void setScribbles(Vector scribs)
   {
      this.scribbles = scribs;
   }

   public Vector getCorrections()
   {
      return this.corrections;
   }

   public void setCorrections(Vector corrects)
   {
      this.corrections = corrects;
   }

   public Vector getNotes()
   {
      return this.notes;
   }

   public void setNotes(Vector notes)
   {
      this.notes = notes;
   }


    public boolean hasExternalBody() {
	    return hasExternalBody;
    }

    public void removeExternalBody() {
	    // Dropping the holder discards its filename, bytes and file reference together, so each
	    // external-body getter then returns null.
	    hasExternalBody = false;
	    externalBody = null;
    }

	public String getExternalBodyFilename() {
		if (externalBody == null) return null;
		return externalBody.getFilename();
	}
	
	public void setExternalBodyFilename(String fn) {
		// Creates the holder if needed and names it, but hasExternalBody keeps its old value until
		// setExternalBody or setExternalBodyLink runs.
		if (externalBody == null) externalBody = new ExternalFile();
		externalBody.setFilename(fn);
	}
	
	public byte[] getExternalBody() {
		if (externalBody == null) return null;
		return externalBody.getByteArray();
	}
	
	public void setExternalBody(byte[] body) {
		// Reuses an existing holder rather than replacing it, so this method does not reset a
		// filename set earlier.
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
		// link must not be null, since its name is read first. The stored filename is File.getName
		// of the link, the last path element only; a File for docs/essay.txt gives essay.txt.
		externalBody.setFilename(link.getName());
		externalBody.setFileReference(link);
		hasExternalBody = true;
	}
	
	public void addExternalFile(ExternalFile ef) {
		// The vector is created on the first add, so entries sit in call order from index 0.
		if (externalFiles == null) externalFiles = new Vector();
		externalFiles.add(ef);
	}
	
	/**
	 * Swaps in the new vector and hands back the one it replaced, which is null if none was set.
	 * Passing null puts the comment back to having no list.
	 */
	public Vector setExternalFiles(Vector v) {
		Vector temp = externalFiles;
		externalFiles = v;
		return temp;
	}
	
	public ExternalFile getExternalFile(int index) {
		// Returns null only while no list exists. An index outside the list makes Vector.elementAt
		// throw ArrayIndexOutOfBoundsException.
		if (externalFiles == null) return null;
		return (ExternalFile)externalFiles.elementAt(index);
	}
	
	public Vector getExternalFiles() {
		return externalFiles;
	}

   public void print() {
       System.out.println("==========Blaise_Comment===========");
       System.out.println("CommentID: " + commentID);
       System.out.println("PaperID: " + paperID);
       System.out.println("GraderID: " + graderID);
       System.out.println("DraftID: " + draftID);
       System.out.println("Grader Name: " + grader_name);
       System.out.println("Assigned Grade: " + assigned_grade);
       System.out.println("isPublic: " + isPublic);
       System.out.println("AspectX: " + aspect_x);
       System.out.println("AspectY: " + aspect_y);
       System.out.println("Body: " + body);
	   // The holder is printed through its own toString. A comment whose flag is false prints
	   // nothing here, even if a filename was set.
	   if (hasExternalBody())
		   System.out.println("External Body: " + externalBody);
	   System.out.println("External Files:");
	   if (externalFiles == null || externalFiles.size() == 0) System.out.println("none");
	   else {
		   int size = externalFiles.size();
		   for (int i=0;i<size;i++) System.out.println(externalFiles.elementAt(i));
	   }
       // The null checks cover vectors set to null through the setters or the full constructor.
       // Each element must be a Scribble here, and a CorrectionSet below, or the cast throws
       // ClassCastException.
       if (scribbles != null) {
           int size = scribbles.size();
           for (int i=0; i<size; i++) {
               Scribble scribble = (Scribble)scribbles.elementAt(i);
               scribble.print();
           }
       }

       if (corrections != null) {
           int size = corrections.size();
           for (int i=0; i<size; i++) {
               CorrectionSet correction = (CorrectionSet)corrections.elementAt(i);
               correction.print();
           }
       }
       System.out.println("=========End Blaise_Comment=========");
   }
}
