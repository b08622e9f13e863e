package edu.renvonia.blaise.version2.documents;

import java.io.File;
import java.io.IOException;

/**
 * Opens a document on Linux and other Unix desktops with xdg-open, which
 * may keep running as long as the program it starts, so it is not waited for.
 */
class UnixOpener
    implements OpenerInterface
{
    public String open (File file) throws IOException
    {
	String[] array = new String[2];
	array[0] = "xdg-open";
	array[1] = file.getCanonicalPath();
	Runtime.getRuntime().exec(array);
	return null;
    }
}
