package edu.renvonia.blaise.version2.util.find;

import static org.junit.Assert.assertEquals;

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
		text.setText("One Cat, two cats.");
		text.setCaretPosition(0);
		FindFrame find = FindFrame.showFind(text);
		firstTextField(find.getContentPane()).setText("cat");

		find.doFindNext();
		assertEquals("Cat", text.getSelectedText());
		assertEquals(4, text.getSelectionStart());
		find.doFindNext();
		assertEquals(13, text.getSelectionStart());
		find.doFindNext();
		assertEquals(4, text.getSelectionStart());
		find.dispose();
	}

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
