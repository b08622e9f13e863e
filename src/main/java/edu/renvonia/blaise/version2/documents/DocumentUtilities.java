/*
 * Static helpers that copy bytes between streams, byte arrays and files, reading one byte at a
 * time through buffered streams. The methods that write a file first create its missing parent
 * directories with makeDirs and an empty file. moveExternalFiles renames a container's attached
 * files and its external body into a new directory.
 */
package edu.renvonia.blaise.version2.documents;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

public class DocumentUtilities
{
    public static byte[] getInputStreamAsByteArray (InputStream stream)
	throws IOException
    {
	ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
	BufferedInputStream in = new BufferedInputStream(stream);
	// read() returns -1 at end of stream, which ends the loop. The caller's stream is never closed
	// here.
	for (int i = in.read(); i >= 0; i = in.read()) {
	    out.write(i);
	}
	return out.toByteArray();
    }

    public static void bytesToFile (byte[] bytes, File file) throws IOException
    {
	if (!file.exists()) {
	    makeDirs(file);
	    file.createNewFile();
	}
	FileOutputStream fos = new FileOutputStream(file);
	fos.write(bytes);
	fos.close();
    }


    public static void inputStreamToFile(InputStream stream, File file)
	throws IOException
    {
	if (!file.exists()) {
	    makeDirs(file);
	    file.createNewFile();
	}
	BufferedInputStream in = new BufferedInputStream (stream);
	BufferedOutputStream out =
	    new BufferedOutputStream (new FileOutputStream(file));
	try {
	    for (int b = in.read(); b >= 0; b = in.read())
		out.write((byte)b);
	} finally {
	    // Only the file output is closed; the caller still owns the input stream and must close
	    // it.
	    out.close();
	}
    }

    public static String getStreamContentsAsString (InputStream stream)
	throws IOException
    {
	BufferedReader br = new BufferedReader(new InputStreamReader(stream));
	StringBuffer sb = new StringBuffer();
	for (int i = br.read(); i >= 0; i = br.read())
	    sb.append((char) i);
	return sb.toString();
    }

    public static void fileToStream (File file, OutputStream ostream)
	throws IOException
    {
	BufferedInputStream istream =
	    new BufferedInputStream(new FileInputStream(file));
	BufferedOutputStream out = new BufferedOutputStream (ostream);
	try {
	    for (int i = istream.read(); i >= 0; i = istream.read())
		out.write(i);
	} finally {
	    // Only the file input is closed. ostream is flushed but left open, so the caller closes
	    // it, as duplicateFile does.
	    istream.close();
	}
	out.flush();
    }

    public static void duplicateFile (File original, File destination)
	throws IOException
    {
	if (!destination.exists()) {
	    makeDirs(destination);
	    destination.createNewFile();
	}
	OutputStream out =
	    new BufferedOutputStream(new FileOutputStream(destination));
	fileToStream( original, out);
	out.close();
    }

    /**
     * Renames any externalFiles from document to newDir.
     * newDir will be made if it doesn't exist.
     */
    public static boolean moveExternalFiles (ExternalFileContainer document, File newDir)
	throws IOException
    {
	Vector files = document.getExternalFiles();
	// A null vector is treated as an empty list, so only the external body is moved.
	int size = (files == null)? 0: files.size();
	boolean retVal = true;
	if (!newDir.exists()) makeDirs(newDir);
((Blaise_Draft)document).print();
	for (int i = 0; i < size; i++) {
	    ExternalFile ef = (ExternalFile)files.elementAt(i);
	    File rename = new File(newDir, ef.getFilename());
	    File temp = ef.getFileReference();
	    // If a file has no reference, retVal keeps its previous value. The first failed rename
	    // stops the loop and returns false, so files already moved stay in newDir.
	    if (temp != null)
		retVal = temp.renameTo(rename);
	    if (!retVal) {
		System.out.println("Couldn't rename "+ef.getFileReference()+" to "+rename);
		return false;
	    }
	}
	if (document.hasExternalBody()) {
	    File rename = new File(newDir, document.getExternalBodyFilename());
	    File temp = document.getExternalBodyLink();
	    if (temp != null)
		retVal = temp.renameTo(rename);
	}
	// After the loop, the result is the outcome of the external body rename if one was tried.
	return retVal;
    }


    public static void makeDirs(File file) throws IOException
    {
	File p = file.getParentFile();
	// A bare file name has no parent, so there is no directory to create.
	if (p == null) return;
	p.mkdirs();
    }

}
