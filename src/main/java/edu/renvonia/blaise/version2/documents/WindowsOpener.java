/*
 * Opens a file with rundll32's file protocol handler and waits for it to exit. It returns null on
 * success, or else an error message.
 */
package edu.renvonia.blaise.version2.documents;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * Opens a document on Windows with the program Windows has for its type.
 */
class WindowsOpener
    implements OpenerInterface
{
    public String open (File file) throws IOException
    {
	String[] array = new String[3];
	array[0] = "rundll32";
	array[1] = "url.dll,FileProtocolHandler";
	array[2] = file.getCanonicalPath();
	Process p = Runtime.getRuntime().exec(array);
	int ev = 0;
	try {
	    // An interrupted wait leaves ev at 0, which is then reported as success.
	    ev = p.waitFor();
	} catch (InterruptedException e)	{
	}
	if (ev == 0)
	    return null;

	// hand back what went wrong
	StringBuffer sb = new StringBuffer();
	LineNumberReader e =
	    new LineNumberReader(new InputStreamReader(p.getErrorStream()));
	String s = e.readLine();
	while (s != null) {
	    sb.append (s);
	    s = e.readLine();
	}
	e.close();
	// When the error stream is empty, a generic message with the file's path is returned instead.
	if (sb.length() == 0)
	    return "Could not open " + file.getPath();
	return sb.toString();
    }
}
