package edu.renvonia.blaise.version2.transmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

/** The reply format that every query rests on, and the error paths of a query. */
public class ResultFormatTest {

	@Test
	public void tableReplyGivesRowsAndCells() throws Exception {
		TableResultReader trr = new TableResultReader(
			new ResultWriter(true, "graderID,,,status", "5,,,ACTIVE\n6,,,").toString());
		trr.parse();
		assertTrue(trr.getStatus());
		assertTrue(trr.next());
		assertEquals("5", trr.getCell("graderID"));
		assertEquals("ACTIVE", trr.getCell("status"));
		assertTrue(trr.next());
		assertEquals("", trr.getCell("status"));
		assertFalse(trr.next());
	}

	@Test
	public void failureReplyGivesItsMessage() throws Exception {
		TableResultReader trr = new TableResultReader(
			new ResultWriter(false, "", "Unknown user").toString());
		trr.parse();
		assertFalse(trr.getStatus());
		assertEquals("Unknown user", trr.getBody());
		assertFalse(trr.next());
	}

	@Test
	public void idListsIncludingTheEmptyOne() throws Exception {
		IDResultReader ids = new IDResultReader(new ResultWriter(true, "", "3,,,7").toString());
		ids.parse();
		assertEquals("3,,,7", ids.getBody());
		assertTrue(ids.next());
		assertEquals(3, ids.getCurrentID());
		assertTrue(ids.next());
		assertEquals(7, ids.getCurrentID());
		assertFalse(ids.next());

		IDResultReader none = new IDResultReader(new ResultWriter(true, "", "").toString());
		none.parse();
		assertEquals("", none.getBody());
		assertFalse(none.next());
	}

	@Test
	public void submitReplyGivesPaperAndDraftIDs() throws Exception {
		SPResultReader sp = new SPResultReader(new ResultWriter(true, "", "9,,,21,,,22").toString());
		sp.parse();
		assertEquals("9", sp.getPaperID());
		assertEquals(2, sp.getNumberOfDraftIDs());
		assertEquals("22", sp.getDraftID(1));

		// a paper that already had its ID gets only the new draft IDs
		SPResultReader kept = new SPResultReader(new ResultWriter(true, "", ",,,23").toString());
		kept.parse();
		assertNull(kept.getPaperID());
		assertEquals("23", kept.getDraftID(0));
	}

	@Test
	public void repliesNotInTheFormatAreRejected() {
		ResultReader[] bad = {
			new ResultReader("<html>Not Found</html>"),
			new ResultReader(null),
			new TableResultReader(new ResultWriter(true, "a,,,b", "1").toString()),
			new IDResultReader(new ResultWriter(true, "", "3,,,x").toString()),
		};
		for (int i = 0; i < bad.length; i++) {
			try {
				bad[i].parse();
				fail("reply " + i + " was accepted");
			} catch (ParseResultException e) {
				// expected
			}
		}
	}

	@Test
	public void queryTurnsAnUnknownReplyIntoItsMessage() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = "Not Blaise".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			OutputStream out = ex.getResponseBody();
			out.write(b);
			out.close();
		});
		server.start();
		try {
			String addr = "http://localhost:" + server.getAddress().getPort() + "/grader";
			GraderLoginQuery q = TransmissionHandler.getGraderLogin("someone", "secret", "1");
			assertFalse(q.transmit(addr, addr));
			assertEquals("Validation query returned in an unknown format.  Please notify an administrator.",
				q.getMessage());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void queryToAnAddressWhereNothingListensFails() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		String addr = "http://localhost:" + port + "/grader";
		WriterLoginQuery q = TransmissionHandler.getWriterLogin("someone", "secret", "1");
		assertFalse(q.transmit(addr, addr));
		assertEquals("An error occurred when trying to connect to the server. (During u/p validation.)",
			q.getMessage());
	}
}
