/*
 * Builds a JTextPane, starts real-time spelling on it and polls its SpellingHighlighter for zigzag
 * marks. The tests then use the context menu at the marked word to get suggestions and learn the
 * word. Learn Spelling and a deleted dictionary both change data/dict, so the file's bytes are
 * saved for each test and written back afterwards.
 */
package edu.renvonia.blaise.version2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.renvonia.blaise.version2.util.contextmenu.ContextMenuEvent;

import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.text.Highlighter;

import org.junit.After;
import org.junit.Test;

/** Tools > Check Spelling As You Type, with the dictionary in data/dict. */
public class RealTimeSpellingTest {
	// Learn Spelling writes the word into the dictionary file; put it back
	private final Path dict = Paths.get(Constants.getDictionaryFile());
	/**
	 * Read as each test instance is built; read turns a failed read into a RuntimeException, so a
	 * missing dictionary fails the test before it starts.
	 */
	private final byte[] dictBytes = read(dict);

	@After
	public void restoreDictionary() throws Exception {
		// This also puts back the file that the second test deletes.
		Files.write(dict, dictBytes);
	}

	@Test
	public void marksWordOffersSuggestionsAndLearns() throws Exception {
		JTextPane text = new JTextPane();
		// A size lets modelToView map text offsets to points without showing a window.
		text.setSize(400, 200);
		text.setText("the helo world ");
		RealTimeSpelling rts = new RealTimeSpelling(text);
		rts.startRealTimeSpelling();
		SpellingHighlighter h = (SpellingHighlighter) text.getHighlighter();
		// Checking runs in the background, so the test polls up to 50 times 100 ms, about 5 s.
		for (int i = 0; i < 50 && misspellings(h).size() == 0; i++)
			Thread.sleep(100);
		assertEquals(1, misspellings(h).size());
		Highlighter.Highlight marked = (Highlighter.Highlight) misspellings(h).get(0);
		// In "the helo world " the word "helo" covers offsets 4 up to 8, the end offset being
		// exclusive.
		assertEquals(4, marked.getStartOffset());
		assertEquals(8, marked.getEndOffset());

		// Offset 5 lies inside "helo"; the menu is asked for at the middle height of that
		// character.
		Rectangle r = text.modelToView(5);
		JMenuItem[] items = rts.getContextMenuItems(new ContextMenuEvent(text, r.x, r.y + r.height / 2));
		// Asking for the menu selects the word under the point.
		assertEquals("helo", text.getSelectedText());
		List texts = new ArrayList();
		JMenuItem learn = null;
		for (int i = 0; i < items.length; i++) {
			texts.add(items[i].getText());
			if ("Learn Spelling".equals(items[i].getText()))
				learn = items[i];
		}
		assertTrue(texts.contains("hello"));
		learn.doClick();

		// Learning removes the mark, and at the same point the menu then offers nothing.
		assertEquals(0, misspellings(h).size());
		assertEquals(0, rts.getContextMenuItems(new ContextMenuEvent(text, r.x, r.y + r.height / 2)).length);
	}

	@Test
	public void marksTheLastWordAndCopesWithoutDictionary() throws Exception {
		JTextPane text = new JTextPane();
		text.setSize(400, 200);
		text.setText("the world helo");
		new RealTimeSpelling(text).startRealTimeSpelling();
		SpellingHighlighter h = (SpellingHighlighter) text.getHighlighter();
		for (int i = 0; i < 50 && misspellings(h).size() == 0; i++)
			Thread.sleep(100);
		assertEquals(1, misspellings(h).size());
		// In "the world helo" the last word starts at 10 and is marked even though no space
		// follows it.
		assertEquals(10, ((Highlighter.Highlight) misspellings(h).get(0)).getStartOffset());

		// Without the dictionary file, a new checker must still be created and give an empty menu
		// at a wrong word.
		Files.delete(dict);
		JTextPane other = new JTextPane();
		other.setSize(400, 200);
		other.setText("the helo world ");
		RealTimeSpelling rts = new RealTimeSpelling(other);
		rts.startRealTimeSpelling();
		Rectangle r = other.modelToView(5);
		assertEquals(0, rts.getContextMenuItems(new ContextMenuEvent(other, r.x, r.y + r.height / 2)).length);
	}

	/**
	 * Only highlights painted with ZigzagPainter count, so the selection that the menu call makes
	 * does not.
	 */
	private static List misspellings(SpellingHighlighter h) {
		List list = new ArrayList();
		Highlighter.Highlight[] all = h.getHighlights();
		for (int i = 0; i < all.length; i++)
			if (all[i].getPainter() instanceof SpellingHighlighter.ZigzagPainter)
				list.add(all[i]);
		return list;
	}

	private static byte[] read(Path p) {
		try {
			return Files.readAllBytes(p);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
