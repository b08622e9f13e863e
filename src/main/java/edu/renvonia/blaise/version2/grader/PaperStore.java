/*
 * Keeps a local, file-backed index of papers for one grader or writer ID, with each Entry stored
 * by paper ID and also listed by course ID, by assignment ID and in insertion order. The
 * constructor derives the file name, registers a shutdown hook and loads any existing file with
 * parseStore. addPaper and parseStore both funnel through addToAll so the four structures stay in
 * step, and removeEntry takes an entry back out of all of them. The file is a Properties file with
 * a count and numbered keys, rewritten by writeStore at JVM shutdown when writeNeeded is set.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.util.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

class PaperStore {

	/**
	 * Checked by the shutdown hook; the constructor clears it when the existing file cannot be
	 * read, and setWriteNeeded lets callers change it.
	 */
	boolean writeNeeded = true;

	private final static boolean debug = true;
	private String graderID;
	private String filename;
	private String backUpFilename;
	/**
	 * Paper ID to Entry; the primary table whose size and contents define what writeStore saves.
	 */
	private Hashtable store;
	/**
	 * Course ID to a Vector of paper IDs; a bucket exists only while it holds at least one ID once
	 * removeEntry has run on it.
	 */
	private Hashtable byCourse;
	private Hashtable byAssignment;
	/**
	 * Paper IDs in first-insertion order; replacing an existing entry does not add a second copy.
	 */
	private Vector paperIDs;

	public PaperStore(String graderID) {

		this.graderID = graderID;
		this.store = new Hashtable();
		this.byCourse = new Hashtable();
		this.byAssignment = new Hashtable();
		this.paperIDs = new Vector();

		// For ID "17" logged in as a grader this is the store base followed by 17G.props; a writer
		// with the same ID gets a separate file ending 17W.props.
		this.filename = Constants.getPaperStoreBase() + graderID + (BlaiseGradingPortal.isGrader() ? "G" : "W") + ".props";
		this.backUpFilename = filename + ".bak";

		Runtime rt = Runtime.getRuntime();
		// Runs writeStore when the JVM exits so changes made during the session reach disk without
		// an explicit save; failures are only printed because run cannot throw the checked
		// IOException.
		rt.addShutdownHook(new Thread() {
			public void run() {
				System.out.println("In PaperStore shutdown hook");

				try {
					if (writeNeeded) {
						writeStore();
					}
				} catch (IOException e) {
					System.out.println("PaperStore could not serialize changes.  (Error: " + e + ")");
				}

			}
		});

		try {
			parseStore();
		} catch (IOException e) {
			System.out.println("PaperStore could not parse properties. (Error: " + e + ")");
			// keep the unread file from being overwritten by the empty store at shutdown
			writeNeeded = false;
		}
	}

	/**
	 * Expects a numEntries key and, for each i from 0 to numEntries - 1, keys such as "0.paperID"
	 * and "0.courseID"; a missing file leaves the store empty, and keys absent for an entry come
	 * back as null fields.
	 */
	public void parseStore() throws IOException {
		File f = new File(this.filename);

		if (!f.exists()) {
			System.out.println("Couldn't find PaperStore.");
			return;
		}

		Properties props = new Properties();
		InputStream in = new BufferedInputStream(new FileInputStream(f));
		try {
			props.load(in);
		} finally {
			in.close();
		}

		int size = Integer.parseInt(props.getProperty("numEntries"));
		String base;
		String paperID;
		String graderID;
		Entry entry;
		for (int i = 0; i < size; i++) {
			base = Integer.toString(i) + '.';
			entry = new Entry();
			paperID = props.getProperty(base + "paperID");
			entry.setPaperID(paperID);
			entry.setCourseID(props.getProperty(base + "courseID"));
			entry.setCourse(props.getProperty(base + "course"));
			entry.setAssignmentID(props.getProperty(base + "assignmentID"));
			entry.setWriterID(props.getProperty(base + "writerID"));
			entry.setFirstName(props.getProperty(base + "firstName"));
			entry.setLastName(props.getProperty(base + "lastName"));
			graderID = props.getProperty(base + "graderID");
			entry.setGraderID(graderID);

			entry.setGrader(props.getProperty(base + "grader"));
			entry.setDraftCount(props.getProperty(base + "draftCount"));
			entry.setTurninDate(props.getProperty(base + "turninDate"));
			entry.setPaperFilePath(props.getProperty(base + "paperFilePath"));
			entry.setStatus(props.getProperty(base + "status"));

			// Goes through addToAll, so a paper ID appearing twice in the file keeps the later
			// entry and is listed only once in paperIDs.
			this.addToAll(paperID, entry);
		}
	}

	/**
	 * A new paper ID is stored, indexed and appended to paperIDs; a known ID has its Entry
	 * replaced and is added to the course and assignment buckets only if not already there.
	 */
	private void addToAll(String paperID, Entry entry) {
		Object old = this.store.get(paperID);

		if (old == null) {
			this.store.put(paperID, entry);

			this.addToByTables(paperID, entry, false);
			this.paperIDs.addElement(paperID);
		} else {
			this.store.put(paperID, entry);
			this.addToByTables(paperID, entry, true);
		}
	}

	/**
	 * exists tells whether the ID may already be in a bucket: when false the ID is appended
	 * without the indexOf search, when true the search prevents duplicates.
	 */
	private void addToByTables(String paperID, Entry entry, boolean exists) {
		String cID = entry.getCourseID();
		Vector v = (Vector) this.byCourse.get(cID);
		if (v == null) {
			v = new Vector();
			v.addElement(paperID);
			this.byCourse.put(cID, v);
		} else // v != null
		{
			if (exists) {
				if (v.indexOf(paperID) == -1) {
					v.addElement(paperID);
				}
			} else {
				v.addElement(paperID);
			}
		}

		String aID = entry.getAssignmentID();
		v = (Vector) byAssignment.get(aID);
		if (v == null) {
			v = new Vector();
			v.addElement(paperID);
			this.byAssignment.put(aID, v);
		} else // v != null
		{
			if (exists) {
				if (v.indexOf(paperID) == -1) {
					v.addElement(paperID);
				}
			} else {
				v.addElement(paperID);
			}
		}
	}

	public void setWriteNeeded(boolean needed) {
		this.writeNeeded = needed;
	}

	/**
	 * Numbers entries in the Hashtable's enumeration order, not paperIDs order, so index 0 in the
	 * file can be any paper; parseStore does not depend on that order. Every Entry field must be
	 * non-null, since Properties, being a Hashtable, rejects null values.
	 */
	public void writeStore() throws IOException {
		Properties props = new Properties();

		int size = this.store.size();
		props.setProperty("numEntries", Integer.toString(size));

		String base;
		Entry entry;
		int i = 0;
		for (Enumeration e = this.store.elements(); e.hasMoreElements(); ) {
			base = Integer.toString(i) + '.';

			entry = (Entry) e.nextElement();
			props.setProperty(base + "paperID", entry.getPaperID());
			props.setProperty(base + "courseID", entry.getCourseID());
			props.setProperty(base + "course", entry.getCourse());
			props.setProperty(base + "assignmentID", entry.getAssignmentID());
			props.setProperty(base + "writerID", entry.getWriterID());
			props.setProperty(base + "firstName", entry.getFirstName());
			props.setProperty(base + "lastName", entry.getLastName());
			props.setProperty(base + "graderID", entry.getGraderID());
			props.setProperty(base + "grader", entry.getGrader());
			props.setProperty(base + "draftCount", entry.getDraftCount());
			props.setProperty(base + "turninDate", entry.getTurninDate());
			props.setProperty(base + "paperFilePath", entry.getPaperFilePath());
			props.setProperty(base + "status", entry.getStatus());
			++i;

		}

		// Writes to the .bak file first so a failed write leaves the primary file untouched; only
		// after a complete write is the backup moved into place.
		File f = new File(this.backUpFilename);
		File f2 = new File(this.filename);

		// Marks the IOException thrown for a failed rename so the catch below rethrows it as is
		// instead of wrapping it a second time.
		boolean internalThrow = false;
		try {
			if (!f.exists()) {
				File p = f.getParentFile();
				if (p != null) {
					p.mkdirs();
				}
				f.createNewFile();
			}

			OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
			try {
				props.store(out, null);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IOException("Exception while writing backup paper store.  " + "The original contents are at "
					+ f2.getCanonicalPath() + " whereas the " + "failed back up is at" + f.getCanonicalPath() + " Exception:" + e);
		}

		try {
			// The primary is deleted before renaming because File.renameTo may fail on some
			// platforms when the target already exists.
			f2.delete();

			if (!f.renameTo(f2)) {
				System.out.println("Couldn't rename backup file.");
				internalThrow = true;
				throw new IOException("PaperStore couldn't rename backup file.  " + "Contents are stored in " + f.getCanonicalPath()
						+ " please rename to " + f2.getCanonicalPath() + " manually");
			}
		} catch (IOException e) {
			if (internalThrow) {
				throw e;
			} else {
				// Other IOExceptions here, such as from getCanonicalPath, are wrapped with both
				// paths so the newest contents can be found in the backup.
				throw new IOException("Exception while renaming backup paper store to" + " primary.  The newest contents are at "
						+ f.getCanonicalPath() + " please rename manually to " + f2.getCanonicalPath() + " (Exception:" + e + ')');
			}

		}
	}

	/**
	 * The paper must have at least one draft: the draft count is the size of its drafts vector and
	 * the turn-in date comes from the last draft, and lastElement throws on an empty vector. The
	 * grader ID recorded is the store's own, not one taken from the paper.
	 */
	public synchronized void addPaper(Blaise_Paper paper, String course, String grader,
	String paperFilePath, String status) {
		Entry entry = new Entry();
		String paperID = paper.getPaperID();

		entry.setPaperID(paperID);
		entry.setCourseID(paper.getCourseID());
		entry.setCourse(course);
		entry.setAssignmentID(paper.getAssignmentID());
		entry.setWriterID(paper.getWriterID());
		entry.setFirstName(paper.getFirst());
		entry.setLastName(paper.getLast());
		entry.setGraderID(this.graderID);
		entry.setGrader(grader);
		entry.setDraftCount(Integer.toString(paper.getDrafts().size()));
		Blaise_Draft last = (Blaise_Draft)paper.getDrafts().lastElement();
		entry.setTurninDate(last.getTurninDate());
		entry.setPaperFilePath(paperFilePath);
		entry.setStatus(status);

		if (debug) {
			System.out.println("PaperStore adding entry:" + entry);
		}

		this.addToAll(paperID, entry);
	}

	public synchronized Entry getEntry(String paperID) {
		return ((Entry) this.store.get(paperID));
	}

	public synchronized Vector getEntriesByCourse(String courseID) {
		return ((Vector) this.byCourse.get(courseID));
	}

	public synchronized Vector getEntriesByAssignment(String assignmentID) {
		return ((Vector) this.byAssignment.get(assignmentID));
	}

	/**
	 * Returns the live insertion-order vector itself, which removeEntry also updates.
	 */
	public synchronized Vector getPaperIDs() {
		return (this.paperIDs);
	}

	public Enumeration ids() {
		return (this.store.keys());
	}

	public Enumeration entries() {
		return (this.store.elements());
	}
	
	/**
	 * Null arguments leave the matching field unchanged, so passing only a status updates just the
	 * status; the Entry is changed in place and no index needs updating since neither field is
	 * indexed.
	 */
	public void modifyEntry(Entry entry, String paperFilePath, String status) {
		if (paperFilePath != null) {
			
			entry.setPaperFilePath(paperFilePath);
			
		}
		
		if (status != null) {
			
			entry.setStatus(status);
			
		}
	}
	
	/**
	 * Throws IllegalArgumentException when the ID is not in the store.
	 */
	public void modifyEntry(String paperID, String paperFilePath, String status) {
		
		 Entry e = this.getEntry(paperID);
		
		 if (e == null) {
		 	
		 	throw new IllegalArgumentException("PaperID does not match a paper in the store");
		 	
		 }
		
		 modifyEntry(e, paperFilePath, status);
		 
	}
	
	/**
	 * Removes the ID from the primary table, the order list and both indexes, dropping a course or
	 * assignment bucket once it is empty so later lookups return null rather than an empty vector.
	 * The entry's course and assignment IDs must have buckets.
	 */
	public synchronized void removeEntry(Entry entry) {
		
		// Remove the specific entry from store
		String paperID = entry.getPaperID();
		this.store.remove(paperID);
		this.paperIDs.remove(paperID);
		
		Vector v = (Vector)this.byCourse.get(entry.getCourseID());
		v.remove(paperID);
		
		// Remove the specific course if the size of the corresponding vector is 0. 
		if (v.size() == 0) {
			
			this.byCourse.remove(entry.getCourseID());
			
		}
		
		// Remove the specific assignment if the size of the corresponding vector is 0.
		v = (Vector)this.byAssignment.get(entry.getAssignmentID());
		v.remove(paperID);
		if (v.size() == 0) {
			
			this.byAssignment.remove(entry.getAssignmentID());
		}
	}
	
	/**
	 * The ID must be present; an unknown ID passes null on to removeEntry(Entry).
	 */
	public synchronized void removeEntry(String paperID) {
		
		// First get the entry from the store
		this.removeEntry((Entry)this.store.get(paperID));
		
	}
	
	/**
	 *  Class used to represent a single entry in the paper store
	 */
	public class Entry {
		
		// Instance variables
		private String courseID;
		/**
		 * All fields are Strings because they map one to one onto the property values written and
		 * read by the store, including numeric ones such as draftCount.
		 */
		private String course;
		private String assignmentID;
		private String writerID;
		private String firstName;
		private String lastName;
		private String paperID;
		private String graderID;
		private String grader;
		private String draftCount;
		private String turninDate;
		private String paperFilePath;
		private String status;

		/**
		 * The package-private constructor and setters mean only code in this package builds or
		 * changes entries; as an inner class each Entry is tied to a PaperStore instance.
		 */
		Entry() {
		}

		void setCourseID(String val) {
			this.courseID = val;
		}

		public String getCourseID() {
			return (this.courseID);
		}

		void setCourse(String val) {
			this.course = val;
		}

		public String getCourse() {
			return (this.course);
		}

		void setAssignmentID(String val) {
			this.assignmentID = val;
		}

		public String getAssignmentID() {
			return (this.assignmentID);
		}

		void setWriterID(String val) {
			this.writerID = val;
		}

		public String getWriterID() {
			return (this.writerID);
		}

		void setFirstName(String val) {
			this.firstName = val;
		}

		public String getFirstName() {
			return (this.firstName);
		}

		void setLastName(String val) {
			this.lastName = val;
		}

		public String getLastName() {
			return (this.lastName);
		}

		void setPaperID(String val) {
			this.paperID = val;
		}

		public String getPaperID() {
			return (this.paperID);
		}

		void setGraderID(String val) {
			this.graderID = val;
		}

		public String getGraderID() {
			return (this.graderID);
		}

		void setGrader(String val) {
			this.grader = val;
		}

		public String getGrader() {
			return (this.grader);
		}

		void setDraftCount(String val) {
			this.draftCount = val;
		}

		public String getDraftCount() {
			return (this.draftCount);
		}

		void setTurninDate(String val) {
			this.turninDate = val;
		}

		public String getTurninDate() {
			return (this.turninDate);
		}

		void setPaperFilePath(String val) {
			this.paperFilePath = val;
		}

		public String getPaperFilePath() {
			return (this.paperFilePath);
		}

		void setStatus(String val) {
			this.status = val;
		}

		public String getStatus() {
			return (this.status);
		}

		/**
		 * Used by the debug output in addPaper.
		 */
		public String toString() {
			return ("[paperID:" + this.paperID + " courseID:" + this.courseID
					 + " course:" + this.course + " assignmentID:" + this.assignmentID
					 + " writerID:" + this.writerID + " firstName:" + this.firstName
					 + " lastName:" + this.lastName + " graderID:" + this.graderID
					 + " grader:" + this.grader + " draftCount:" + this.draftCount
					 + " turninDate:" + this.turninDate + " paperFilePath:"
					 + this.paperFilePath + " status:" + this.status + ']');
		}
	}
}
