/*
 * Drives the grader through its Swing menus on real windows. Each test saves a two-draft paper
 * with the client file handler and opens it in a stand-alone grader split pane. It then chooses
 * menu items by their texts and sends synthetic mouse events to the main view. Swing work runs on
 * the event thread through invokeAndWait, while opening and saving run on the pane's openThread,
 * which tests join or poll for.
 */
package edu.renvonia.blaise.version2.grader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Comment;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.documents.ClientFileHandler;
import edu.renvonia.blaise.version2.documents.GraderFileHandler;
import edu.renvonia.blaise.version2.documents.Note;
import edu.renvonia.blaise.version2.documents.Scribble;
import edu.renvonia.blaise.version2.util.BlaiseSplitPane;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.After;
import org.junit.Test;

/** The document grader's jobs (D1-D3) through its menus, on a paper written as the editor saves it. */
public class DocumentGraderTest {
	/**
	 * Paper ID that the portal in finishGradingPaperTellsThePortal receives through
	 * setStatusGraded; it stays null until then.
	 */
	private String graded;

	/**
	 * Portal stub with empty answers, for tests that open their paper from a file instead of
	 * receiving it from the portal.
	 */
	private PortalToGraderInterface pti = new PortalToGraderInterface() {
		public Blaise_Paper getPaper() { return new Blaise_Paper(); }
		public File getPaperFile() { return null; }
		public GraderInfo getGraderInfo() { return null; }
		public void setStatusWorking(String paperID) {}
		public void setStatusGraded(String paperID) {}
		public void setStatusUngraded(String paperID) {}
		public void done(String paperID) {}
	};

	@After
	public void closeWindows() {
		// Disposing every window after each test keeps frames and dialogs from one test out of the
		// window searches of the next.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void savedMarksOpenAgainAsMyMarks() throws Exception {
		File file = paperFile();
		BlaiseSplitPane[] split = new BlaiseSplitPane[1];
		BlaiseGradingPane pane = gradeFirstDraft(file, split);
		SwingUtilities.invokeAndWait(() -> {
			// A press, drag and release in the default mode draws one scribble, which later comes
			// back from the file as the single red scribble.
			mouse(pane, MouseEvent.MOUSE_PRESSED, 40, 10);
			mouse(pane, MouseEvent.MOUSE_DRAGGED, 80, 20);
			mouse(pane, MouseEvent.MOUSE_RELEASED, 80, 20);
		});
		click(pane, "Markup", "Notes Mode");
		// In notes mode a single click places a note, saved as note ID 1.
		SwingUtilities.invokeAndWait(() -> mouse(pane, MouseEvent.MOUSE_CLICKED, 60, 40));
		saveMarkings(pane, split);
		SwingUtilities.invokeAndWait(() -> {}); // the menus are filled on the event thread

		// the drafts window and Grade Draft still list both drafts
		assertEquals(1, split[0].draft_pane.getComponentCount());
		// The draft pane holds one tabbed pane with a tab per draft, so saving must not drop the
		// second draft.
		assertEquals(2, ((JTabbedPane) split[0].draft_pane.getComponent(0)).getTabCount());
		JMenu gradeDraft = (JMenu) menuItem(pane, "Markup", "Grade Draft");
		assertEquals(2, gradeDraft.getItemCount());
		assertEquals("2: Second", gradeDraft.getItem(1).getText());

		// Reads the saved file back apart from the open pane; the comment named My Marks on the
		// first draft carries the grader's scribbles and notes.
		Blaise_Comment marks = ((Blaise_Draft) pane.getBPFromFile(file).getDrafts().elementAt(0)).removeComment("My Marks");
		assertEquals(1, marks.getScribbles().size());
		assertEquals(Color.RED, ((Scribble) marks.getScribbles().elementAt(0)).getColor());
		assertEquals(1, marks.getNotes().size());
		assertEquals("1", ((Note) marks.getNotes().elementAt(0)).getNoteID());

		// the same draft can be graded again, with the saved marks
		click(pane, "Markup", "Grade Draft", "1: First");
		// Grading again must reopen the draft in marking mode with the saved note restored into
		// pane.notes.
		assertTrue(pane.STATEMarkingModeActive);
		assertEquals(1, pane.notes.size());
	}

	@Test
	public void insertedSpacesKeepTheMarksOnTheirWords() throws Exception {
		BlaiseGradingPane pane = gradeFirstDraft(paperFile(), new BlaiseSplitPane[1]);
		SwingUtilities.invokeAndWait(() -> {
			try {
				// modelToView gives the on-screen rectangle of text offset 20, so a press and
				// release a few pixels inside it land on that word.
				Rectangle fox = pane.mainView.modelToView(20); // a tick on "fox"
				mouse(pane, MouseEvent.MOUSE_PRESSED, fox.x + 2, fox.y + 2);
				mouse(pane, MouseEvent.MOUSE_RELEASED, fox.x + 9, fox.y + 9);
			} catch (BadLocationException e) {
				throw new RuntimeException(e);
			}
		});
		// The tick is the newest scribble, and its offset ties it to a position in the text.
		Scribble tick = (Scribble) pane.scribbles.lastElement();
		int offset = tick.getOffset();
		click(pane, "Markup", "Insert Spaces Mode");
		SwingUtilities.invokeAndWait(() -> {
			// One click near the left edge of the first line inserts a single space before the
			// tick's word, so the tick's offset should grow by exactly 1.
			mouse(pane, MouseEvent.MOUSE_PRESSED, 5, 10);
			mouse(pane, MouseEvent.MOUSE_RELEASED, 5, 10);
		});
		assertEquals(offset + 1, tick.getOffset());
		// The second menu holds Undo at item 0 and Redo at item 1; undoing the space must move the
		// tick back, and redoing must move it forward again.
		JMenu edit = pane.getMenuBar().getMenu(1);
		SwingUtilities.invokeAndWait(() -> edit.getItem(0).doClick(0)); // Undo
		assertEquals(offset, tick.getOffset());
		SwingUtilities.invokeAndWait(() -> edit.getItem(1).doClick(0)); // Redo
		assertEquals(offset + 1, tick.getOffset());
	}

	@Test
	public void finishGradingPaperTellsThePortal() throws Exception {
		File file = paperFile();
		Blaise_Paper paper = new Blaise_Paper();
		// The paper is loaded with the grader file handler, so the portal hands it to
		// Blaise_Document_Grader already read.
		new BlaiseFile(paper, file, new GraderFileHandler()).openPaper();
		PortalToGraderInterface portal = new PortalToGraderInterface() {
			public Blaise_Paper getPaper() { return paper; }
			public File getPaperFile() { return file; }
			public GraderInfo getGraderInfo() { return null; }
			public void setStatusWorking(String paperID) {}
			public void setStatusGraded(String paperID) { graded = paperID; }
			public void setStatusUngraded(String paperID) {}
			public void done(String paperID) {}
		};
		SwingUtilities.invokeAndWait(() -> new Blaise_Document_Grader(portal));
		BlaiseSplitPane split = null;
		// Frame.getFrames also returns frames disposed earlier, so only a displayable
		// BlaiseSplitPane is taken as the grader's window.
		for (Frame f : Frame.getFrames())
			if (f instanceof BlaiseSplitPane && f.isDisplayable())
				split = (BlaiseSplitPane) f;
		BlaiseGradingPane pane = (BlaiseGradingPane) split.getBottom();
		click(pane, "Markup", "Grade Draft", "1: First");
		click(pane, "File", "Finish Grading Paper");
		// Finishing after grading draft 1 must report paper ID 17 as graded and close the grader
		// window.
		assertEquals("17", graded);
		assertFalse(split.isDisplayable());
	}

	@Test
	public void fileThatIsNoPaperGivesTheOpenError() throws Exception {
		File file = File.createTempFile("nopaper", ".bls");
		file.deleteOnExit();
		// Plain text saved as a .bls file, so opening fails while the file is read.
		FileWriter out = new FileWriter(file);
		out.write("just some text");
		out.close();
		BlaiseSplitPane[] split = new BlaiseSplitPane[1];
		SwingUtilities.invokeAndWait(() -> split[0] = new BlaiseSplitPane(BlaiseSplitPane.GRADER, new Blaise_Paper(), true, pti));
		BlaiseGradingPane pane = (BlaiseGradingPane) split[0].getBottom();
		pane.openAction(file.getAbsolutePath());
		JDialog dialog = null;
		// openAction returns at once, so this polls up to 100 times at 100 ms, about ten seconds,
		// for a showing dialog with that title.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Cannot Open Paper".equals(((JDialog) w).getTitle()))
					dialog = (JDialog) w;
		}
		// The option pane is the first component of its dialog's content pane.
		JOptionPane message = (JOptionPane) dialog.getContentPane().getComponent(0);
		assertEquals("An Error Occurred that prevented the Blaise Document from opening.", message.getMessage());
		SwingUtilities.invokeAndWait(dialog::dispose);
		// Joining waits for the open thread to end, so it does not run on into the next test.
		pane.openThread.join();
	}

	@Test
	public void savedMarksOpenAgainAtTheirWidth() throws Exception {
		BlaiseSplitPane[] split = new BlaiseSplitPane[1];
		BlaiseGradingPane pane = gradeFirstDraft(paperFile(), split);
		// Width of the main view when the draft is first marked, before the window is widened.
		int width = pane.mainView.getWidth();
		saveMarkings(pane, split);
		SwingUtilities.invokeAndWait(() -> {
			// Widening the frame by 200 pixels and validating lays out a wider main view, so the
			// equal width checked below must come from the saved marks.
			split[0].setSize(split[0].getWidth() + 200, split[0].getHeight());
			split[0].validate();
		});

		// the draft marked in the narrower window is marked again at the width its scribbles were drawn at
		click(pane, "Markup", "Grade Draft", "1: First");
		assertEquals(width, pane.mainView.getWidth());
	}

	/** Opens the paper in a stand-alone grader window and grades its first draft */
	private BlaiseGradingPane gradeFirstDraft(File file, BlaiseSplitPane[] split) throws Exception {
		// Built on the event thread; the one-element array carries the pane back out of the lambda
		// to the caller.
		SwingUtilities.invokeAndWait(() -> split[0] = new BlaiseSplitPane(BlaiseSplitPane.GRADER, new Blaise_Paper(), true, pti));
		BlaiseGradingPane pane = (BlaiseGradingPane) split[0].getBottom();
		pane.openAction(file.getAbsolutePath());
		// Waits for the background open to finish before the Markup menu is used.
		pane.openThread.join();
		click(pane, "Markup", "Grade Draft", "1: First");
		return pane;
	}

	/** A paper with two finalized drafts, saved as the editor saves it. */
	private static File paperFile() throws Exception {
		Blaise_Paper paper = new Blaise_Paper();
		// Paper ID 17 is the value finishGradingPaperTellsThePortal expects back from
		// setStatusGraded.
		paper.setPaperID("17");
		paper.setWriterID("5");
		for (int i = 1; i <= 2; i++)
			paper.addDraft(new Blaise_Draft("", "17", "" + i, i == 1 ? "First" : "Second",
				"<html><body><p>The quick brown fox jumps over the lazy dog, draft " + i + ".</p></body></html>",
				"12/11/2026", new java.util.Vector()));
		File file = File.createTempFile("graded", ".bls");
		file.deleteOnExit();
		new BlaiseFile(paper, file, new ClientFileHandler()).savePaper();
		return file;
	}

	/** Chooses File > Save Markings and waits until the saved paper is open again. */
	private static void saveMarkings(BlaiseGradingPane pane, BlaiseSplitPane[] split) throws Exception {
		// Save Markings is expected to put a newly read paper into split.document. Seeing a
		// different object, within about ten seconds, shows the reopen has started, and joining
		// openThread waits for it to end.
		Blaise_Paper before = split[0].document;
		click(pane, "File", "Save Markings");
		for (int i = 0; i < 100 && split[0].document == before; i++)
			Thread.sleep(100);
		pane.openThread.join();
	}

	/** Clicks the menu item reached through the menu bar by these texts, on the event thread. */
	private static void click(BlaiseGradingPane pane, String... path) throws Exception {
		SwingUtilities.invokeAndWait(() -> menuItem(pane, path).doClick(0));
	}

	/** The menu item reached through the menu bar by these texts. */
	private static JMenuItem menuItem(BlaiseGradingPane pane, String... path) {
		JMenuBar bar = pane.getMenuBar();
		JMenuItem item = null;
		// The last top-level menu whose text equals path[0] is taken, and each later text then
		// picks the last item with that text inside the current menu. Null entries, which getItem
		// returns for separators, are skipped; if a text matches nothing, the item stays the menu
		// above.
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getText().equals(path[0]))
				item = bar.getMenu(i);
		for (int p = 1; p < path.length; p++) {
			JMenu menu = (JMenu) item;
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && path[p].equals(menu.getItem(i).getText()))
					item = menu.getItem(i);
		}
		return item;
	}

	private static void mouse(BlaiseGradingPane pane, int id, int x, int y) {
		// Events go straight to mainView as left-button events with a click count of 1, bypassing
		// the event queue, so callers wrap them in invokeAndWait.
		pane.mainView.dispatchEvent(new MouseEvent(pane.mainView, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void closedNoteIsSavedClosed() throws Exception {
		File file = paperFile();
		BlaiseSplitPane[] split = new BlaiseSplitPane[1];
		BlaiseGradingPane pane = gradeFirstDraft(file, split);
		click(pane, "Markup", "Notes Mode");
		SwingUtilities.invokeAndWait(() -> mouse(pane, MouseEvent.MOUSE_CLICKED, 60, 40));
		// The placed note opens as an internal frame in the modal layer; its default close action
		// closes it before saving, so the saved note must report isOpen false.
		SwingUtilities.invokeAndWait(() -> ((JInternalFrame) pane.layeredView.getComponentsInLayer(JLayeredPane.MODAL_LAYER)[0]).doDefaultCloseAction());
		saveMarkings(pane, split);
		Blaise_Comment marks = ((Blaise_Draft) pane.getBPFromFile(file).getDrafts().elementAt(0)).removeComment("My Marks");
		assertFalse(((Note) marks.getNotes().elementAt(0)).isOpen());
	}
}
