/*
 * Runs the system "open" command on the file's canonical path and waits for it to exit. Exit
 * status 0 returns null, meaning success. Otherwise it returns the error output after the first
 * "]".
 */
package edu.renvonia.blaise.version2.documents;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

class OSXOpener
    implements OpenerInterface
{
    public String open (File file) throws IOException
    {
    String[] array = new String[2];
	array[0] = "open";
	array[1] = file.getCanonicalPath();
	Process p = Runtime.getRuntime().exec(array);
	int ev = 0;
	try {
	    ev = p.waitFor();
	} catch (InterruptedException e)	{
	}
	if (ev == 0)
	    return null;

	// try to handle the error problems
	StringBuffer sb = new StringBuffer();
	LineNumberReader e =
	    new LineNumberReader(new InputStreamReader(p.getErrorStream()));
	String s = e.readLine();
	while (s != null) {
	    sb.append (s);
	    s = e.readLine();
	}
	s = sb.toString();
	// Skips "]" and one more character. For example, "x] bad" yields "bad". If nothing follows, it
	// returns a generic message.
	if (s.indexOf("]")+2 >= s.length())
	    return "Could not open " + file.getPath();
	return s.substring(s.indexOf("]")+2, s.length());
    }
}
