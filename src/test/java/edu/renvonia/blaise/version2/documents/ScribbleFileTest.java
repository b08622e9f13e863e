package edu.renvonia.blaise.version2.documents;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

import org.junit.Test;

/** A grader's scribble goes into a .bls and comes out the same. */
public class ScribbleFileTest {

	@Test
	public void scribbleSavedInBlsOpensAgainTheSame() throws Exception {
		Scribble scrib = new Scribble(3, new Color(200, 10, 20), 12, 4.5, 7.0);
		scrib.addLine(10, 20, 15, 25);
		scrib.addLine(15, 25, 30.5, 22);
		Vector scribbles = new Vector();
		scribbles.add(scrib);
		Blaise_Comment comment = new Blaise_Comment("1", "2", "3", "4", "YES",
			"Grader", "A", "600", "800", "<html><body>Good</body></html>", scribbles, new Vector());
		Vector comments = new Vector();
		comments.add(comment);
		Blaise_Paper paper = new Blaise_Paper();
		paper.addDraft(new Blaise_Draft("4", "2", "1", "Title", "<html><body>Some text here</body></html>",
			"05-25-03", comments));

		File file = File.createTempFile("scribble", ".bls");
		file.deleteOnExit();
		new BlaiseFile(paper, file, new BackendFileHandler()).savePaper();
		Blaise_Paper opened = new Blaise_Paper();
		new BlaiseFile(opened, file, new BackendFileHandler()).openPaper();

		Blaise_Comment c = (Blaise_Comment) opened.getDraft(0).getComments().elementAt(0);
		Scribble s = (Scribble) c.getScribbles().elementAt(0);
		assertEquals(2, s.size());
		assertEquals(scrib.getLine(1).getP2(), s.getLine(1).getP2());
		assertEquals("10.0*20.0#15.0*25.0#30.5*22.0", s.getLineString());
		assertEquals(new Color(200, 10, 20), s.getColor());
		assertEquals(3, s.getWidth());
		assertEquals(12, s.getOffset());
		assertEquals(4.5, s.getHeight(), 0);
		assertEquals(7.0, s.getXDistanceFromOffset(), 0);
	}
}
