/*
 * Sends the grader login query through TransmissionHandler to the server started once for the
 * class and checks the grader, the courses and the nested assignment data that come back.
 */
package edu.renvonia.blaise.version2.transmission;

import static org.junit.Assert.assertEquals;

import edu.renvonia.blaise.version2.util.Constants;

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
		// The boolean that transmit returns is ignored; the tests read the outcome from
		// getMessage, where success leaves an empty string.
		q.transmit(Constants.getGraderAddress(), Constants.getWriterAddress());
		return q;
	}

	@Test
	public void graderLoginGivesGraderAndCurrentCourses() {
		GraderLoginQuery q = graderLogin("gradepass");
		assertEquals("", q.getMessage());
		assertEquals("grader", q.getGrader().getUserName());
		// The seeded data gives the grader one current course and one past course.
		assertEquals(1, q.getCourses().size());
		assertEquals(1, q.getPastCourses().size());
		Course c = (Course) q.getCourses().get(0);
		assertEquals("ENGL", c.getDept());
		Assignment a = (Assignment) c.getAssignments().get(0);
		assertEquals("Personal Essay", a.name());
		// The Personal Essay assignment has two draft structures.
		assertEquals(2, a.getDraftStructure().size());
	}
}
