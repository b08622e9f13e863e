/*
 * Checks the ResultWriter reply text together with its ResultReader subclasses, the replies the
 * readers reject with ParseResultException, and the message a query keeps when the reply is not in
 * the expected format or nothing listens at the address.
 */
package edu.renvonia.blaise.version2.transmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
	public void idListsIncludingTheEmptyOne() throws Exception {
		// The body "3,,,7" uses the ",,," delimiter; next() steps through the IDs 3 and 7 and then
		// returns false.
		IDResultReader ids = new IDResultReader(new ResultWriter(true, "", "3,,,7").toString());
		ids.parse();
		assertEquals("3,,,7", ids.getBody());
		assertTrue(ids.next());
		assertEquals(3, ids.getCurrentID());
		assertTrue(ids.next());
		assertEquals(7, ids.getCurrentID());
		assertFalse(ids.next());

		// An empty body gives no IDs at all, not a single empty one.
		IDResultReader none = new IDResultReader(new ResultWriter(true, "", "").toString());
		none.parse();
		assertEquals("", none.getBody());
		assertFalse(none.next());
	}

	/** a reply with no status line at all is queryTurnsAnUnknownReplyIntoItsMessage's case */
	@Test
	public void repliesNotInTheFormatAreRejected() {
		// A null reply, a table body with one column under a two-column header, and an ID list
		// holding "x" must each throw.
		ResultReader[] bad = {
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
		// Port 0 lets the system pick a free port; the handler answers every path with "Not
		// Blaise" and status 200.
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
			// Both addresses point at the same local server.
			assertFalse(q.transmit(addr, addr));
			assertEquals("Validation query returned in an unknown format.  Please notify an administrator.",
				q.getMessage());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void queryToAnAddressWhereNothingListensFails() throws Exception {
		// The port is taken and at once released, so nothing listens on it when the query
		// connects.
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
