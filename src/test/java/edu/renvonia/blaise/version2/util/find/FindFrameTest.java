/*
 * Opens the Edit > Find frame for a text pane, types a pattern into its first text field and steps
 * with doFindNext, checking which text gets selected each time. The second test shows that
 * showFind gives back the same frame for another pane and that the pattern carries over.
 */
package edu.renvonia.blaise.version2.util.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.Test;

/** Edit > Find: the find ignores case and starts again at the top. */
public class FindFrameTest {

	@Test
	public void findIgnoresCaseAndWrapsRound() throws Exception {
		JTextPane text = new JTextPane();
		// In "One Cat, two cats." the matches for "cat" start at 4 ("Cat") and 13 ("cats").
		text.setText("One Cat, two cats.");
		// With the caret at 0, the first search starts at the top.
		text.setCaretPosition(0);
		FindFrame find = FindFrame.showFind(text);
		firstTextField(find.getContentPane()).setText("cat");

		find.doFindNext();
		assertEquals("Cat", text.getSelectedText());
		assertEquals(4, text.getSelectionStart());
		find.doFindNext();
		assertEquals(13, text.getSelectionStart());
		find.doFindNext();
		// After the last match the next search starts again at the top and selects offset 4 once
		// more.
		assertEquals(4, text.getSelectionStart());
		find.dispose();
	}

	@Test
	public void findAgainInAnotherWindowWithTheSamePattern() throws Exception {
		JTextPane first = new JTextPane();
		first.setText("a cat");
		first.setCaretPosition(0);
		FindFrame find = FindFrame.showFind(first);
		firstTextField(find.getContentPane()).setText("cat");
		find.doFindNext();
		assertEquals(2, first.getSelectionStart());

		JTextPane second = new JTextPane();
		second.setText("the cat sat");
		second.setCaretPosition(0);
		// The same frame is returned and now searches the second pane.
		assertSame(find, FindFrame.showFind(second));
		find.doFindNext();
		assertEquals("cat", second.getSelectedText());
		// In "the cat sat" the match starts at 4.
		assertEquals(4, second.getSelectionStart());
		find.dispose();
	}

	/**
	 * Depth-first in component order, returning the first JTextField found, or null.
	 */
	private static JTextField firstTextField(Container c) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JTextField)
				return (JTextField) children[i];
			if (children[i] instanceof Container) {
				JTextField f = firstTextField((Container) children[i]);
				if (f != null)
					return f;
			}
		}
		return null;
	}
}
