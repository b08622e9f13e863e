/*
 * Checks the two ways a paper is stored: Blaise_XML writes a paper to a file and parses it back,
 * and BlaiseFile turns a paper, draft or comment into bytes and back. The first test expects the
 * turn-in date to survive the XML round trip and a save under a bad folder to return false. The
 * second runs each byte round trip and then scans the process's open descriptors.
 */
package edu.renvonia.blaise.version2.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Vector;

import org.junit.Test;

/** The paper files: the grader's XML paper file and the .bls archive read back from bytes, as the programs do. */
public class PaperFileTest {

	@Test
	public void xmlPaperFileKeepsTheCreationDateAndReportsAFailedSave() throws Exception {
		File file = File.createTempFile("graded", ".kjm");
		file.deleteOnExit();
		Blaise_Paper paper = new Blaise_Paper();
		paper.addDraft(new Blaise_Draft("3", "17", "1", "First", "<p>The fox.</p>", "12/11/2026", new Vector()));
		Blaise_XML xml = new Blaise_XML();
		assertTrue(xml.printPaperToFile(file.getAbsolutePath(), paper));
		Blaise_Paper read = (Blaise_Paper) xml.parse(file.getAbsolutePath()).elementAt(0);
		assertEquals("12/11/2026", ((Blaise_Draft) read.getDrafts().elementAt(0)).getTurninDate());
		// The temp file is a regular file, so no file can be created beneath it, and
		// printPaperToFile must report that by returning false rather than by throwing.
		assertFalse(xml.printPaperToFile(new File(file, "graded.kjm").getAbsolutePath(), paper)); // no such folder
	}

	@Test
	public void readingFromBytesLeavesNoTemporaryFileOpen() throws Exception {
		Blaise_Draft draft = new Blaise_Draft("3", "17", "1", "First", "<p>The fox.</p>", "12/11/2026", new Vector());
		Blaise_Paper paper = new Blaise_Paper();
		paper.addDraft(draft);
		BlaiseFile.byteArrayToPaper(BlaiseFile.paperToByteArray(paper));
		BlaiseFile.byteArrayToDraft(BlaiseFile.draftToByteArray(draft));
		BlaiseFile.byteArrayToComment(BlaiseFile.commentToByteArray(new Blaise_Comment()));
		String temp = new File(System.getProperty("java.io.tmpdir"), "blaise").getPath();
		// On Linux each entry here is a symbolic link to something the process holds open, so a
		// link pointing under the tmpdir's blaise path means a byte round trip left its temporary
		// file open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				String open = Files.readSymbolicLink(fd.toPath()).toString();
				assertFalse(open, open.startsWith(temp));
			} catch (NoSuchFileException e) { // the listing's own, closed again
			}
		}
	}
}
