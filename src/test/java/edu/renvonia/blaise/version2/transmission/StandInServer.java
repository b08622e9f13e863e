package edu.renvonia.blaise.version2.transmission;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;

import edu.renvonia.blaise.version2.util.Constants;

/** Starts the server stand-in (stubs/BlaiseServer.java) for tests when nothing answers
* at the grader address of blaise.props, and stops it again if it started it.
*/
public class StandInServer {
	/**
	 * This is null unless start() launched the process, so stop() never ends a server that was
	 * already running.
	 */
	private static Process process = null;

	/** start makes sure the stand-in answers; it runs the same java command as the README
	* with this JVM's class path, from the repository root, and waits for the port */
	public static synchronized void start() throws IOException, InterruptedException {
		URL url = new URL(Constants.getGraderAddress());
		if (answers(url))
			return;
		// The relative path to stubs/BlaiseServer.java needs this JVM's working directory to be
		// the repository root.
		ProcessBuilder pb = new ProcessBuilder(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "stubs/BlaiseServer.java");
		// Nothing reads the child's output, so it is discarded rather than piped, where a full
		// pipe could block the child. Errors still reach this console.
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		process = pb.start();
		// This waits up to 600 polls of 100 ms, about a minute.
		for (int i = 0; i < 600 && !answers(url); i++) {
			if (!process.isAlive())
				throw new IOException("the stand-in server stopped: exit " + process.exitValue());
			Thread.sleep(100);
		}
		if (!answers(url))
			throw new IOException("the stand-in server does not answer at " + url);
	}

	/** stop ends the stand-in if start() started it */
	public static synchronized void stop() throws InterruptedException {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}

	private static boolean answers(URL url) {
		try {
			new Socket(url.getHost(), url.getPort()).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
