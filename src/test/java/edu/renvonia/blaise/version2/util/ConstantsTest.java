/*
 * Checks that Constants.parsePropsFile fails on a missing file and that reWritePropsFile works on
 * settings without optional keys. The settings are static, so every test's changes are undone
 * afterwards.
 */
package edu.renvonia.blaise.version2.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** The settings in blaise.props, read at start and rewritten by the install. */
public class ConstantsTest {
	/**
	 * Read when JUnit builds the test instance, before the test body changes Constants.file.
	 */
	private final String props = Constants.file;

	@After
	public void readSettingsAgain() {
		// Loads the original file again, so later tests see the real settings.
		Constants.file = props;
		Constants.parsePropsFile(props);
	}

	@Test
	public void missingSettingsStopTheStart() {
		try {
			// A missing file must throw IllegalStateException with the file name in its message.
			Constants.parsePropsFile("no-such-blaise.props");
			fail("paths built from a missing settings file");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().contains("no-such-blaise.props"));
		}
	}

	@Test
	public void rewritesSettingsWithoutOptionalKeys() throws Exception {
		File f = File.createTempFile("blaise", ".props");
		f.deleteOnExit();
		StringBuilder s = new StringBuilder();
		// Copies the real settings but drops the splashDelay and meshSize lines.
		for (String line : Files.readAllLines(new File(props).toPath()))
			if (!line.startsWith("splashDelay") && !line.startsWith("meshSize"))
				s.append(line).append('\n');
		Files.write(f.toPath(), s.toString().getBytes());
		Constants.file = f.getPath();
		Constants.parsePropsFile(Constants.file);
		// With base "/blaise/", clientPaperDirectory must be rewritten as "/blaise/work/client".
		Constants.reWritePropsFile("/blaise/");
		assertTrue(new String(Files.readAllBytes(f.toPath())).contains("clientPaperDirectory=/blaise/work/client"));
	}
}
