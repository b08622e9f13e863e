package edu.renvonia.blaise.version2.transmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.renvonia.blaise.version2.documents.Blaise_Comment;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.util.Constants;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The query jobs through TransmissionHandler as the programs call them, against the
* server stand-in (logins of stubs/blaise-data.props). */
public class StandInServerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StandInServer.stop();
	}

	private static GraderLoginQuery graderLogin(String password) {
		GraderLoginQuery q = TransmissionHandler.getGraderLogin("grader", password, Constants.getUniversityID());
		q.transmit(Constants.getGraderAddress(), Constants.getWriterAddress());
		return q;
	}

	/** the writer logs in and submits a new one-draft paper for assignment 1 of course 1 */
	private static Blaise_Paper submitNewPaper() {
		WriterLoginQuery login = TransmissionHandler.getWriterLogin("writer", "writepass", Constants.getUniversityID());
		assertTrue(login.getMessage(), login.transmit(Constants.getGraderAddress(), Constants.getWriterAddress()));
		Writer writer = login.getWriter();
		Blaise_Paper paper = new Blaise_Paper();
		paper.setWriterID(Long.toString(writer.getWriterID()));
		paper.setLast(writer.getLastName());
		paper.setCourseID("1");
		paper.setAssignmentID("1");
		Blaise_Draft draft = new Blaise_Draft();
		draft.setDraftNumber("1");
		draft.setBody("My first draft.");
		paper.addDraft(draft);
		SubmitPaperQuery submit = TransmissionHandler.getSubmitPaper(paper);
		assertTrue(submit.getMessage(), submit.transmit());
		return submit.getUpdatedPaper();
	}

	private static Vector ungradedIDs(Course c) {
		PaperSearchQuery search = TransmissionHandler.getPaperSearch(true, null, null, null, c);
		assertTrue(search.getMessage(), search.transmit());
		Vector ids = new Vector();
		for (int i = 0; i < search.getPapers().size(); i++)
			ids.add(((Blaise_Paper) search.getPapers().get(i)).getPaperID());
		return ids;
	}

	@Test
	public void graderLoginGivesGraderAndCurrentCourses() {
		GraderLoginQuery q = graderLogin("gradepass");
		assertEquals("", q.getMessage());
		assertEquals("grader", q.getGrader().getUserName());
		assertEquals(1, q.getCourses().size());
		assertEquals(1, q.getPastCourses().size());
		Course c = (Course) q.getCourses().get(0);
		assertEquals("ENGL", c.getDept());
		Assignment a = (Assignment) c.getAssignments().get(0);
		assertEquals("Personal Essay", a.name());
		assertEquals(2, a.getDraftStructure().size());
	}

	@Test
	public void wrongPasswordFailsWithTheServersMessage() {
		GraderLoginQuery q = graderLogin("not-the-password");
		assertEquals("Wrong password for grader.", q.getMessage());
		assertEquals(null, q.getGrader());
	}

	@Test
	public void writerSubmitsAPaperAndGetsItsIDs() {
		Blaise_Paper paper = submitNewPaper();
		String draftID = ((Blaise_Draft) paper.getDrafts().get(0)).getDraftID();
		assertTrue(paper.getPaperID().matches("\\d+"));
		assertTrue(draftID.matches("\\d+"));
		assertEquals(paper.getPaperID(), ((Blaise_Draft) paper.getDrafts().get(0)).getPaperID());
	}

	@Test
	public void graderChecksOutAndChecksInAnUngradedPaper() {
		String id = submitNewPaper().getPaperID();
		Course course = (Course) graderLogin("gradepass").getCourses().get(0);
		assertTrue(ungradedIDs(course).contains(id));

		Vector ids = new Vector();
		ids.add(Long.valueOf(id));
		CheckOutPapersQuery checkout = TransmissionHandler.getCheckOutPapers(ids, TransmissionHandler.GRADER_TYPE);
		assertTrue(checkout.getMessage(), checkout.transmit());
		Blaise_Paper paper = (Blaise_Paper) checkout.getPapers().get(0);
		assertEquals("My first draft.", paper.getLastDraft().getBody());

		TransmissionQuery checkin = TransmissionHandler.getCheckInPapers(paper, TransmissionHandler.GRADER_TYPE);
		assertTrue(checkin.getMessage(), checkin.transmit());
		assertFalse(ungradedIDs(course).contains(id));
	}

	@Test
	public void stagedPaperReachesTheWriterOnlyWhenReleased() {
		Blaise_Paper paper = submitNewPaper();
		Vector ids = new Vector();
		ids.add(Long.valueOf(paper.getPaperID()));
		Course course = (Course) graderLogin("gradepass").getCourses().get(0);
		Blaise_Comment comment = new Blaise_Comment();
		comment.setBody("Good start.");
		paper.getLastDraft().addComment(comment);
		TransmissionQuery stage = TransmissionHandler.getStagePapers(paper, TransmissionHandler.GRADER_TYPE);
		assertTrue(stage.getMessage(), stage.transmit());
		assertEquals(0, writersCopy(ids).getLastDraft().getCommentSize());

		graderLogin("gradepass");
		Vector courses = new Vector();
		courses.add(Long.valueOf(course.getCourseID()));
		TransmissionQuery release = TransmissionHandler.getSendStagedPapers(courses, TransmissionHandler.GRADER_TYPE);
		assertTrue(release.getMessage(), release.transmit());
		assertEquals(1, writersCopy(ids).getLastDraft().getCommentSize());
	}

	/** the writer logs in and downloads his paper */
	private static Blaise_Paper writersCopy(Vector ids) {
		TransmissionHandler.getWriterLogin("writer", "writepass", Constants.getUniversityID()).transmit();
		PaperDownloadQuery download = TransmissionHandler.getPaperDownload(ids, TransmissionHandler.WRITER_TYPE);
		assertTrue(download.getMessage(), download.transmit());
		return (Blaise_Paper) download.getPapers().get(0);
	}
}
