/*
 * Represents one student's paper for an assignment. It holds version, id, student, course and
 * assignment strings, a vector of drafts already turned in, and a separate working draft whose
 * body is the text still in progress. addDraft appends, so list order is call order: the last
 * element is the latest draft, and the list size plus one gives the next draft number. Comments
 * live inside each draft. The grader methods walk every stored draft and every comment in it to
 * stamp or reset grader fields, and the working draft is not part of that walk. equals compares
 * student, paper and course fields only.
 */
package edu.renvonia.blaise.version2.documents;

import java.util.Vector;

/**=======================================================
 *  <p>The Blaise_Paper class is the wrapper class for the String
 * data contained in a Blaise document.
 * 
 * @see Blaise_Document()
 * @see Blaise_Comment()
 * @see Blaise_Writer()
 * @see Blaise_Assignment()
 * @see Blaise_Draft()
 * @see Blaise_Grader()
 * @see Blaise_Note()
 */
 public class Blaise_Paper
{

   private String blaise_version;
   private String paperID;
   private String writerID;
   private String universityID;
   private String courseID;

   private String first;
   private String last;
   private String student_identifier;
   private String email;
   private String dept;
   private String number;
   private String section;
   private String semester;
   private String year;

   private String assignID;
   private String assignNum;
   private String assignName;

   /**
    * Holds only drafts already turned in; the draft in progress is kept apart in workingDraft.
    */
   private Vector drafts;
   private Blaise_Draft workingDraft;

   public Blaise_Paper()
   {
      this.blaise_version  = "";
      this.paperID         = "";
      this.writerID        = "";
      this.universityID    = "";
      this.courseID        = "";
      this.first           = "";
      this.last            = "";
      this.student_identifier = "";
      this.email           = "";
      this.dept            = "";
      this.number          = "";
      this.section         = "";
      this.semester        = "";
      this.year            = "";
      this.assignID        = "";
      this.assignNum       = "";
      this.assignName      = "";
      this.drafts          = new Vector();
      // The working draft always exists after construction, so getWorkingBody and print can use it
      // at once; setWorkingDraft can later replace it.
      this.workingDraft    = new Blaise_Draft();
   }

   public Blaise_Paper(String blaise_version,
                       String paperID,
                       String writerID,
                       String universityID,
                       String courseID,
                       String first,
                       String last,
                       String student_identifier,
                       String email,
                       String dept,
                       String number,
                       String section,

                       Vector drafts, String working_body)
   {
      this.blaise_version  = blaise_version;
      this.paperID         = paperID;
      this.writerID        = writerID;
      this.universityID    = universityID;
      this.courseID        = courseID;
      this.first           = first;
      this.last            = last;
      this.student_identifier = student_identifier;
      this.email           = email;
      this.dept            = dept;
      this.number          = number;
      this.section         = section;
      // drafts is stored by reference, not copied. The working draft is built fresh and takes only
      // its body from working_body.
      this.drafts          = drafts;
      this.workingDraft    = new Blaise_Draft();
      this.workingDraft.setBody(working_body);

      // The assignment fields have no constructor parameters, so they start empty and can be set
      // later through their setters.
      this.assignID        = "";
      this.assignNum       = "";
      this.assignName      = "";
   }

   public String getVersion()
   {
      return this.blaise_version;
   }

   public void setVersion(String version)
   {
      this.blaise_version = version;
   }

   public String getPaperID()
   {
      return this.paperID;
   }

   public void setPaperID(String id)
   {
      this.paperID = id;
   }

   public String getWriterID()
   {
      return this.writerID;
   }

   public void setWriterID(String id)
   {
      this.writerID = id;
   }

   public String getUniversityID()
   {
      return this.universityID;
   }

   public void setUniversityID(String id)
   {
      this.universityID = id;
   }

   public String getCourseID()
   {
      return this.courseID;
   }
   public void setCourseID(String id)
   {
      this.courseID = id;
   }

   /**
    * Reads through to the current working draft, so the result follows whichever draft
    * setWorkingDraft last installed.
    */
   public String getWorkingBody()
   {
      return this.workingDraft.getBody();
   }

   public void setWorkingBody(String working) {
      this.workingDraft.setBody(working);
   }

   /**
     * Set the working paper.  The working draft holds the state of
     * the working paper.
     * @param d The draft that is the working paper.
     */
   public void setWorkingDraft(Blaise_Draft d) {
        workingDraft = d;
   }

   /**
     * Get the working draft.
     * @return The working draft.
     */
   public Blaise_Draft getWorkingDraft() {
        return workingDraft;
   }

   public String getFirst()
   {
      return this.first;
   }

   public void setFirst(String name)
   {
      this.first = name;
   }

   public String getLast()
   {
      return this.last;
   }

   public void setLast(String name)
   {
      this.last = name;
   }

   public String getStudentIdentifier()
   {
      return this.student_identifier;
   }

   public void setStudentIdentifier(String number)
   {
      this.student_identifier = number;
   }

   public String getEmail()
   {
      return this.email;
   }

   public void setEmail(String value)
   {
      this.email = value;
   }

   public String getDept()
   {
      return this.dept;
   }

   public void setDept(String dep)
   {
      this.dept = dep;
   }

   public String getNumber()
   {
      return this.number;
   }
   public void setNumber(String value)
   {
      this.number = value;
   }

   public String getSection()
   {
      return this.section;
   }

   public void setSection(String value)
   {
      this.section = value;
   }

   public String getSemester()
   {
      return this.semester;
   }

   public void setSemester(String value)
   {
      this.semester = value;
   }

   public String getYear()
   {
      return this.year;
   }

   public void setYear(String value)
   {
      this.year = value;
   }

   public String getAssignmentNumber()
   {
      return this.assignNum;
   }

   public void setAssignmentNumber(String value)
   {
       this.assignNum = value;
   }

   public String getAssignmentID()
   {
       return this.assignID;
   }

   public void setAssignmentID(String value)
   {
       this.assignID = value;
   }

   public String getAssignmentName()
   {
       return this.assignName;
   }

   public void setAssignmentName(String value)
   {
       this.assignName = value;
   }

   public Vector getDrafts()
   {
      return this.drafts;
   }

   public Blaise_Draft getDraft(int index)
   {
      // Only the upper bound is checked. An index at or past the end gives null, while a negative
      // index makes elementAt throw ArrayIndexOutOfBoundsException. Position, not draft number,
      // selects the draft.
      if (index >= drafts.size()) return null;
      else return (Blaise_Draft)drafts.elementAt(index);
   }

   /**
     * Get the draft with the given number.
     * @param number The number of the draft to get.
     * @return Return the draft with the given number or null.
     */
   public Blaise_Draft getDraftNumber(int number) {
      // Searches by the number stored in each draft, not by position, and returns the first match.
      // Each stored number goes through Integer.parseInt, so one that is not a decimal integer
      // throws NumberFormatException before later drafts are checked. Example: for drafts numbered
      // "1" and "2", a number of 2 returns the second draft.
      for (int i=0; i<drafts.size(); i++) {
        Blaise_Draft draft = (Blaise_Draft)drafts.elementAt(i);
        if (Integer.parseInt(draft.getDraftNumber()) == number) return draft;
      }
      return null;
   }


   public void setDrafts(Vector drafts)
   {
      this.drafts = drafts;
   }

   /**
     * A new draft was turned in.  Add it to the draft list.
     * @param draft The newly turned in draft.
     */
   public void addDraft(Blaise_Draft draft)
   {
      // Appends at the end, so getLastDraft returns the draft from the most recent call. A
      // repeated draft number is accepted as is.
      drafts.add(draft);
   }

   /**
     * Return the number of the next draft.  Increment
     * by one because the list really stores only the old
     * drafts.
     * @return  The number of the next draft.
     */
   public String draftCount() {
      // Example: with two stored drafts, size is 2 and the result is "3".
      return Integer.toString(drafts.size() + 1);
   }

   /**
     * Do we have any old drafts.
     * @return Return true if we have old drafts.
     */
   public boolean hasDrafts() {
      if (drafts.size() != 0) return true;
      else return false;
   }

   /**
     * Remove all old drafts from the assignment.
     */
   public void removeAllDrafts() {
      // A new vector replaces the old one rather than clearing it, so a vector obtained earlier
      // from getDrafts keeps its drafts.
      drafts = new Vector();
   }

   /**
     * Get the last draft of the paper.  It is the
     * last draft to be turned in.
     * @return Return the last draft turned in or null.
     */
   public Blaise_Draft getLastDraft() {
       // Last means last position in the list, which matches the latest turn-in only while drafts
       // arrive through addDraft in that order.
       int size = drafts.size();
       if (size > 0) return (Blaise_Draft)drafts.elementAt(size-1);
       else return null;
   }

   public boolean equals(Object obj) {
     // obj must be a Blaise_Paper, or the cast throws ClassCastException. Eight fields are
     // compared: first name, paper id, last name, student identifier, email, dept, number and
     // section. writerID, version, semester, year and the assignment fields are ignored. Each
     // getter result on other has equals called on it, so a null field in other throws
     // NullPointerException.
     Blaise_Paper other = (Blaise_Paper)obj;
     if (!other.getFirst().equals(this.first)) return false;
     if (!other.getPaperID().equals(this.paperID)) return false;
     if (!other.getLast().equals(this.last)) return false;
     if (!other.getStudentIdentifier().equals(this.student_identifier)) return false;
     if (!other.getEmail().equals(this.email)) return false;
     if (!other.getDept().equals(this.dept)) return false;
     if (!other.getNumber().equals(this.number))return false;
     if (!other.getSection().equals(this.section)) return false;
     return true;
   }

   public void print() {
       System.out.println("************************** Blaise Paper ********************************");
       System.out.println("Blaise Version: " + blaise_version);   
       System.out.println("PaperID: " + paperID);
       System.out.println("WriterID: " + writerID);
       System.out.println("UniversityID: " + universityID);
       System.out.println("CourseID: " + courseID);   
       System.out.println("First: " + first);
       System.out.println("Last: " + last);
       System.out.println("Email: " + email);
       System.out.println("Student Number: " + student_identifier);  
       System.out.println("Dept: " + dept); 
       System.out.println("Number: " + number); 
       System.out.println("Section: " + section); 
       System.out.println("Semester: " + semester); 
       System.out.println("Year: " + year); 
       System.out.println("AssignmentID: " + assignID); 
       System.out.println("Assignment Number: " + assignNum); 
       System.out.println("Assignment Name: " + assignName);
       System.out.println("Working Draft:");
       workingDraft.print();
       // The working draft prints first, then each stored draft in list order.
       for (int i=0; i<drafts.size(); i++) {
           Blaise_Draft draft = (Blaise_Draft)drafts.elementAt(i);
           draft.print();
       }
       System.out.println("************************* End Blaise Paper ******************************");
   }

   // Assign the given grader to every comment that has no grader yet
   public void setGraderInfo(String graderID, String username) {
      // Only drafts in the drafts list are visited, so comments on the working draft keep their
      // grader fields. Each comment's grader id must be non-null. An id that is already set is
      // left alone, so a second call with another grader changes nothing.
      for (int i=0; i<drafts.size(); i++) {
        Blaise_Draft draft = (Blaise_Draft)drafts.elementAt(i);
        Vector comments = draft.getComments();
        for (int j=0; j<comments.size(); j++) {
            Blaise_Comment comm = (Blaise_Comment)comments.elementAt(j);
            if (comm.getGraderID().equals("")) {
                comm.setGraderID(graderID);
                comm.setGraderName(username);
            }
        }
      }
   }

   public void clearGraderInfo(String graderID, String username) {
      for (int i=0; i<drafts.size(); i++) {
        Blaise_Draft draft = (Blaise_Draft)drafts.elementAt(i);
        Vector comments = draft.getComments();
        for (int j=0; j<comments.size(); j++) {
            Blaise_Comment comm = (Blaise_Comment)comments.elementAt(j);
            // Only comments whose grader id matches exactly are reset, to an empty id and the name
            // "My Marks". Other graders' comments and working-draft comments are untouched.
            if (comm.getGraderID().equals(graderID)) {
                comm.setGraderID("");
                comm.setGraderName("My Marks");
            }
        }
      }
   }

   public boolean isEmpty() {
       // A paper counts as empty only when paperID, writerID, first and last are all empty; other
       // fields may still hold data. A null in any of the four throws NullPointerException, since
       // equals is called on the field.
       if (paperID.equals("") &&
           writerID.equals("") &&
           first.equals("") &&
           last.equals("")) return true;
       return false;
   }
}
