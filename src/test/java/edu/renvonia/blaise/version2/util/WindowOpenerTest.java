/*
 * Checks that WindowOpener.open shows a frame saved under a key, and that a later open under the
 * same key restores the bounds the first frame was left with. It also checks that unreadable saved
 * bounds still let the window open. The test saves the opener file beforehand and restores it
 * after each test.
 */
package edu.renvonia.blaise.version2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/** Windows open where they were left. */
public class WindowOpenerTest {
	private final File file = new File(Constants.getWindowOpenerFile());
	/**
	 * null means the file did not exist, so restoreFile deletes what the test wrote.
	 */
	private byte[] saved;

	@After
	public void restoreFile() throws Exception {
		if (saved != null)
			Files.write(file.toPath(), saved);
		else
			file.delete();
	}

	@Test
	public void showsWindowAndRestoresItsBounds() throws Exception {
		if (file.exists())
			saved = Files.readAllBytes(file.toPath());
		JFrame first = new JFrame("first");
		first.setSize(300, 200);
		// Both tests use the key "WindowOpenerTest".
		WindowOpener.open(first, "WindowOpenerTest");
		assertTrue(first.isVisible());
		settle();
		first.setBounds(50, 60, 310, 220);
		// Waiting after the move lets the new bounds be recorded before the frame is disposed.
		settle();
		first.dispose();

		JFrame second = new JFrame("second");
		second.setSize(300, 200);
		WindowOpener.open(second, "WindowOpenerTest");
		assertTrue(second.isVisible());
		// The second frame opens at the first frame's last bounds, not at its own size of 300 by
		// 200.
		assertEquals(new Rectangle(50, 60, 310, 220), second.getBounds());
		second.dispose();
		settle();
	}

	@Test
	public void showsWindowWhoseSavedBoundsAreBroken() throws Exception {
		if (file.exists())
			saved = Files.readAllBytes(file.toPath());
		// The saved value has two numbers where the bounds need four.
		Files.write(file.toPath(), "WindowOpenerTest=50,60\n".getBytes());
		JFrame frame = new JFrame("broken");
		frame.setSize(300, 200);
		WindowOpener.open(frame, "WindowOpenerTest");
		assertTrue(frame.isVisible());
		frame.dispose();
		settle();
	}

	// lets the window system and the event queue catch up
	private static void settle() throws Exception {
		// Robot cannot be created in a headless environment, so these tests need a display;
		// waitForIdle waits until the event queue has been processed.
		Robot robot = new Robot();
		robot.waitForIdle();
		Thread.sleep(300);
		robot.waitForIdle();
	}
}
