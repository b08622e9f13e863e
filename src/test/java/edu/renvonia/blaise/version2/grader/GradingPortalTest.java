/*
 * Drives the grading portal's Swing windows against the server that StandInServer starts before
 * each test and stops after the class. Each test submits papers as the writer through
 * TransmissionHandler queries, logs in as the grader, and works the Paper Checkout and Grade
 * Papers panes. It then checks the outcome in the tables, the grader's files on disk and new
 * server searches. Every Swing read or click goes through onEDT or waitFor, so it runs on the
 * event thread, and waitFor polls until the portal's work has finished. Each test uses a last name
 * made unique with System.nanoTime, because papers submitted by earlier tests can still be on the
 * server.
 */
package edu.renvonia.blaise.version2.grader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.transmission.PaperSearchQuery;
import edu.renvonia.blaise.version2.transmission.StandInServer;
import edu.renvonia.blaise.version2.transmission.SubmitPaperQuery;
import edu.renvonia.blaise.version2.transmission.TransmissionHandler;
import edu.renvonia.blaise.version2.transmission.WriterLoginQuery;
import edu.renvonia.blaise.version2.util.Constants;
import edu.renvonia.blaise.version2.util.LoginHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** The Grading Portal's jobs, logged in as BlaiseGradingPortal.main logs in, against the
* server stand-in (logins of stubs/blaise-data.props). */
public class GradingPortalTest {
	/**
	 * The window a test opens; the cached-login test points it at the window main opens, so
	 * closePortal disposes that window too.
	 */
	private BlaiseGradingPortal portal;

	/**
	 * Runs before every test, but StandInServer.start returns at once when something already
	 * answers at the grader address, so a server started by an earlier test stays in use.
	 */
	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	@After
	public void closePortal() {
		// Still null when a test never opens the portal, as in
		// wrongPasswordFailsWithTheServersMessage.
		if (portal != null)
			portal.dispose();
	}

	/**
	 * StandInServer.stop only ends a process that StandInServer.start launched itself.
	 */
	@AfterClass
	public static void stopServer() throws Exception {
		StandInServer.stop();
	}

	@Test
	public void checkedOutPaperIsGradedAndCheckedIn() throws Exception {
		String last = "Sorted" + System.nanoTime();
		// The paper of assignment 2 is submitted first, so in submission order it comes before the
		// assignment 1 paper whose ID the test expects.
		String other = submit(last, "2");
		String id = submit(last, "1");
		open();
		// sorted by assignment, the first row shows the later paper (assignment 1)
		checkOutFirstRow(last, 2, true);
		GradingPane gp = portal.getGradingPane();
		// The checkout finishes asynchronously, so the test waits until the paper shows in Grade
		// Papers.
		waitFor(() -> checkedOut(gp, last) != null);
		assertEquals(id, checkedOut(gp, last).getPaperID());
		// The grader's store file is named paper store base + user ID + "G.props" and must now
		// list the paper under its last name.
		assertTrue(new String(Files.readAllBytes(Paths.get(Constants.getPaperStoreBase() + portal.getUserID() + "G.props")))
			.contains("lastName=" + last));
		File file = new File(gp.store.getEntry(id).getPaperFilePath());
		assertTrue(file.exists());

		// Marking the paper graded through its grader interface changes the entry's status to
		// GRADED in the store.
		gp.graderInterface(gp.store.getEntry(id)).setStatusGraded(id);
		assertEquals(GradingPane.GRADED, gp.store.getEntry(id).getStatus());
		// Selects the view row that holds the checked-out entry, because the check-in button works
		// on the selected row.
		onEDT(() -> {
			for (int r = 0; r < gp.table.getRowCount(); r++)
				if (gp.tableModel.getEntryAt(r) == checkedOut(gp, last))
					gp.table.setRowSelectionInterval(r, r);
			gp.checkinB.doClick();
		});
		waitFor(() -> showing(CheckinDialog.class) != null);
		onEDT(() -> {
			CheckinDialog d = showing(CheckinDialog.class);
			find(d.getContentPane(), JCheckBox.class).setSelected(false); // check in, not staged
			// The dialog's default button confirms the check-in.
			d.getRootPane().getDefaultButton().doClick();
		});
		// After the check-in the row leaves the table and the paper's local file is gone.
		waitFor(() -> checkedOut(gp, last) == null);
		assertFalse(file.exists());
		// The search named ungraded now finds only the assignment 2 paper, since the other one
		// went back graded.
		PaperSearchQuery ungraded = TransmissionHandler.getPaperSearch(true, last, null, null, null);
		assertTrue(ungraded.getMessage(), ungraded.transmit());
		assertEquals(1, ungraded.getPapers().size());
		assertEquals(other, ((Blaise_Paper) ungraded.getPapers().get(0)).getPaperID());
	}

	@Test
	public void cachedLoginWithoutTheServerListsCheckedOutPapers() throws Exception {
		String last = "Cached" + System.nanoTime();
		String id = submit(last, "1");
		open();
		// One row is expected and no sorting is needed.
		checkOutFirstRow(last, 1, false);
		waitFor(() -> checkedOut(portal.getGradingPane(), last) != null);
		// The online portal is closed and the server stopped, so the next start of main can only
		// offer the cached login.
		portal.dispose();

		StandInServer.stop();
		// main runs on its own thread so that this thread stays free to fill in the login dialog
		// main shows.
		new Thread(() -> BlaiseGradingPortal.main(new String[0])).start();
		login("Blaise Grading Portal Cached Login", "Login");
		// Assigning portal inside the condition keeps the window that main opened, so closePortal
		// disposes it.
		waitFor(() -> (portal = showing(BlaiseGradingPortal.class)) != null
			&& portal.getGradingPane() != null && portal.getGradingPane().table != null);
		// Offline, the portal still lists the paper checked out in the online session.
		assertEquals(id, checkedOut(portal.getGradingPane(), last).getPaperID());

		// going online later: a cancelled login keeps the cached grader, then the grader logs in
		StandInServer.start();
		// Waits until the portal notices the server again.
		waitFor(portal::isOnline);
		// In the first round Cancel makes offerOnline return false; in the second Login makes it
		// return true. In both rounds the grader info keeps the logged-in user's ID.
		for (String button : new String[] { "Cancel", "Login" }) {
			// offerOnline shows dialogs, so it runs on its own thread while this thread answers
			// them; the FutureTask carries its result back.
			FutureTask<Boolean> online = new FutureTask<Boolean>(portal::offerOnline);
			new Thread(online).start();
			press("Go Online", "Yes");
			login("Blaise Grading Portal Login", button);
			assertEquals(button.equals("Login"), online.get());
			assertEquals(portal.getUserID(), portal.getGraderInfo().getGraderID());
		}
	}

	@Test
	public void wrongPasswordFailsWithTheServersMessage() throws Exception {
		// The first argument true means an online login, as open() uses.
		PortalLoginHandler handler = new PortalLoginHandler(true, BlaiseGradingPortal.USER_TYPE);
		handler.doLogin("grader", "not-the-password");
		// The result comes asynchronously, so the test waits while the status is still UNKNOWN.
		waitFor(() -> handler.getLoginStatus() != LoginHandler.UNKNOWN);
		assertEquals(LoginHandler.FAILURE, handler.getLoginStatus());
		assertEquals("Wrong password for grader.", handler.getMessage());
	}

	/** logs in online as main does and opens the portal */
	private void open() throws Exception {
		// These are the grader credentials that login() also types.
		PortalLoginHandler handler = new PortalLoginHandler(true, BlaiseGradingPortal.USER_TYPE);
		handler.doLogin("grader", "gradepass");
		portal = new BlaiseGradingPortal(handler.getGraderInfo());
		// The grading pane and its table are built after the constructor returns, so the test
		// polls for them.
		waitFor(() -> portal.getGradingPane() != null && portal.getGradingPane().table != null);
	}

	/** Paper Checkout: searches a last name, maybe sorts by assignment, checks out the first row */
	private void checkOutFirstRow(String last, int rows, boolean sort) throws Exception {
		CheckoutPane cp = portal.getCheckoutPane();
		// find takes the first JTable in a depth-first walk of the pane.
		JTable table = find(cp, JTable.class);
		onEDT(() -> {
			JTextField name = find(cp, JTextField.class);
			name.setText(last);
			// Posting an action event acts like pressing Enter in the name field, which starts the
			// search.
			name.postActionEvent();
		});
		waitFor(() -> table.getRowCount() == rows);
		onEDT(() -> {
			JTableHeader h = table.getTableHeader();
			// A single MOUSE_CLICKED two pixels inside header column 1 sorts by that column, which
			// is the assignment column according to the test above.
			Rectangle r = h.getHeaderRect(1);
			if (sort)
				h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
			// Row 0 is the first row of the view, so after a sort it is the first row in sorted
			// order.
			table.setRowSelectionInterval(0, 0);
			cp.checkoutB.doClick();
		});
	}

	/** the writer logs in and submits a one-draft paper of course 1 under the given last name */
	private static String submit(String last, String assignID) {
		// Logs in with the university ID from blaise.props, the one the grader side uses as well.
		WriterLoginQuery login = TransmissionHandler.getWriterLogin("writer", "writepass", Constants.getUniversityID());
		assertTrue(login.getMessage(), login.transmit());
		Blaise_Paper paper = new Blaise_Paper();
		paper.setWriterID(Long.toString(login.getWriter().getWriterID()));
		paper.setLast(last);
		paper.setCourseID("1");
		paper.setAssignmentID(assignID);
		// The assignment number is set to the same string as the assignment ID.
		paper.setAssignmentNumber(assignID);
		Blaise_Draft draft = new Blaise_Draft();
		draft.setDraftNumber("1");
		draft.setBody("A draft.");
		paper.addDraft(draft);
		SubmitPaperQuery submit = TransmissionHandler.getSubmitPaper(paper);
		assertTrue(submit.getMessage(), submit.transmit());
		// For a new paper the server's reply carries the ID it assigned.
		return submit.getUpdatedPaper().getPaperID();
	}

	/** the paper of that student listed in Grade Papers, or null */
	private static PaperStore.Entry checkedOut(GradingPane gp, String last) {
		// Walks the view rows and returns the first entry with that last name; callers use unique
		// names, so at most one matches.
		for (int r = 0; r < gp.table.getRowCount(); r++)
			if (gp.tableModel.getEntryAt(r).getLastName().equals(last))
				return gp.tableModel.getEntryAt(r);
		return null;
	}

	/** waits up to 20 s for the condition, checked on the event thread */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 checks with 100 ms sleeps between them, so about 20 s plus the time the checks
		// take.
		for (int i = 0; i < 200; i++) {
			FutureTask<Boolean> check = new FutureTask<Boolean>(condition);
			// invokeAndWait runs the condition on the event thread; an exception it throws comes
			// back from get() wrapped in an ExecutionException.
			SwingUtilities.invokeAndWait(check);
			if (check.get())
				return;
			Thread.sleep(100);
		}
		fail("timed out");
	}

	private static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** presses the button of the dialog with that title once it shows */
	private static void press(String title, String button) throws Exception {
		// showing returns the first showing JDialog in Window.getWindows order, so the title test
		// fails while another dialog is shown first. Waiting for a JButton covers a dialog that is
		// visible but not yet filled.
		waitFor(() -> showing(JDialog.class) != null && title.equals(showing(JDialog.class).getTitle())
			&& find(showing(JDialog.class), JButton.class) != null);
		// The recursive press clicks every button in the content pane that has that text, not only
		// the first.
		onEDT(() -> press(showing(JDialog.class).getContentPane(), button));
	}

	/** types the grader's user name and password into the login dialog and presses the button */
	private static void login(String title, String button) throws Exception {
		// The password field is a sure sign that the login dialog's contents are built.
		waitFor(() -> showing(JDialog.class) != null && title.equals(showing(JDialog.class).getTitle())
			&& find(showing(JDialog.class), JPasswordField.class) != null);
		onEDT(() -> {
			// JPasswordField extends JTextField, so this finds the user name field only while it
			// comes before the password field in the component tree.
			find(showing(JDialog.class), JTextField.class).setText("grader");
			find(showing(JDialog.class), JPasswordField.class).setText("gradepass");
		});
		press(title, button);
	}

	/**
	 * Depth-first, so a button nested in a panel is found too; a button is not searched further
	 * for children.
	 */
	private static void press(Component c, String button) {
		if (c instanceof JButton && button.equals(((JButton) c).getText()))
			((JButton) c).doClick();
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				press(child, button);
	}

	/**
	 * Only windows that are showing count; a disposed window of the same type is passed over.
	 */
	private static <T> T showing(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	/**
	 * Depth-first in component order; subclasses match as well, since the test is isInstance.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			// A subtree that contains a match is searched a second time to return it.
			if (child instanceof Container && find((Container) child, type) != null)
				return find((Container) child, type);
		}
		return null;
	}

	@Test
	public void searchResultsArriveOnTheEventThreadAndTheButtonsFollowTheRows() throws Exception {
		String last = "Rows" + System.nanoTime();
		submit(last, "1");
		open();
		CheckoutPane cp = portal.getCheckoutPane();
		JTable table = find(cp, JTable.class);
		AtomicBoolean offEDT = new AtomicBoolean();
		// Records whether any change to the model arrived off the event thread; compareAndSet from
		// false keeps the first true once it is set.
		cp.tableModel.addTableModelListener(e -> offEDT.compareAndSet(false, !SwingUtilities.isEventDispatchThread()));
		onEDT(() -> {
			JTextField name = find(cp, JTextField.class);
			name.setText(last);
			name.postActionEvent();
		});
		waitFor(() -> table.getRowCount() == 1);
		assertFalse("the results changed the table off the event thread", offEDT.get());

		// the grader clicks the row, then ctrl-clicks it in another column: no row is selected
		onEDT(() -> {
			// A plain click on row 0 selects it, and a toggle click on the same row in column 2
			// (as with ctrl held) unselects it again.
			table.changeSelection(0, 0, false, false);
			table.changeSelection(0, 2, true, false);
		});
		assertEquals(0, table.getSelectedRowCount());
		// With no row selected, both the view info and checkout buttons must be disabled.
		assertFalse(cp.viewInfoB.isEnabled());
		assertFalse(cp.checkoutB.isEnabled());
	}

	@Test
	public void anEmptyLoginCacheIsFilledAgainByTheNextLogin() throws Exception {
		// An empty file stands for a login cache that holds no entries.
		File cls = new File(Constants.getCachedLoginStore());
		cls.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(cls.toPath(), new byte[0]);
		// The static instance field is reached by reflection because the test needs it cleared.
		Field instance = CachedLoginStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // the cache reads its file again, as at a start

		PortalLoginHandler online = new PortalLoginHandler(true, BlaiseGradingPortal.USER_TYPE);
		online.doLogin("grader", "gradepass");
		online.getGraderInfo();
		// A successful online login writes the grader's user name back into the cache file.
		waitFor(() -> new String(Files.readAllBytes(cls.toPath())).contains("userName=grader"));
		// false selects the cached login, which must succeed from the refilled file without asking
		// the server.
		PortalLoginHandler cached = new PortalLoginHandler(false, BlaiseGradingPortal.USER_TYPE);
		cached.doLogin("grader", "gradepass");
		waitFor(() -> cached.getLoginStatus() != LoginHandler.UNKNOWN);
		assertEquals(LoginHandler.SUCCESS, cached.getLoginStatus());
	}
}
