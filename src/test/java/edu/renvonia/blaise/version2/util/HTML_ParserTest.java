package edu.renvonia.blaise.version2.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text of HTML, for pasting and for counting words. */
public class HTML_ParserTest {

	@Test
	public void countModeKeepsParagraphsApart() {
		String html = "<html><body><p>one</p><p>two</p></body></html>";
		assertEquals("onetwo", new HTML_Parser(HTML_Parser.PASTE).parse(html));
		// PASTE joins the paragraphs with nothing between them ("onetwo"). COUNT separates them,
		// so they count as two words.
		assertEquals(2, new HTML_Parser(HTML_Parser.COUNT).parse(html).trim().split("\\s+").length);
	}
}
