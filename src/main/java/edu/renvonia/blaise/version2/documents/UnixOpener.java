package edu.renvonia.blaise.version2.documents;

import java.io.File;
import java.io.IOException;

/**
 * Opens a document on Linux and other Unix desktops with xdg-open.
 */
class UnixOpener
    extends WindowsOpener
{
    String[] getCommand (File file) throws IOException
    {
	String[] array = new String[2];
	array[0] = "xdg-open";
	array[1] = file.getCanonicalPath();
	return array;
    }
}
