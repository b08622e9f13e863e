package edu.renvonia.blaise.version2.documents;

import edu.renvonia.blaise.version2.util.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;

/**
 * ClientFileHandler is a FileHandler on the client side.
 * Client-side files are stored as regular files in
 * a directory specific to the Blaise_Paper.
 * The strategy for reading in these files is much the same as for
 * BasicFileHandler, except that makeArrays is set to false, so the
 * ExternalFiles refer to the copied files instead of holding byte arrays.
 */

public class ClientFileHandler
    extends BasicFileHandler
{
    private String dir = null;

    public ClientFileHandler()
    {
	makeArrays = false;
    }

    /**
     * Returns the directory the paper's files are copied to.
     */
    protected String getPaperDirectory()
    {
	return Constants.getClientPaperDirectory();
    }

    /**
     * Sets paper and dir.
     */
    public void setPaper(Blaise_Paper paper)
    {
	super.setPaper(paper);
	// Entries must not be handled before this call, since fileForEntry builds every path from dir.
	dir = getPaperDirectory();
    }

    /**
     * Makes directory structure.
     */
    protected void handleDirectoryEntry(JarEntry entry)
	throws IOException
    {
	super.handleDirectoryEntry(entry);

	String name = entry.getName();
        if (name.startsWith("META-INF/"))
            return;		        // skip it
	File f = fileForEntry(name);
	f.mkdirs();
    }

    /**
     * Copies the files from the jar to the directory structure.
     * Assigns body file if draft external body filename matches.
     */
    protected ExternalFile handleDraftEntry(JarEntry entry, int draftNum, int commentNum)
	throws IOException
    {
	ExternalFile ef = super.handleDraftEntry(entry, draftNum, commentNum);

	// if ef == null, externalFiles vector is probably null

	String name = entry.getName();
	Blaise_Draft draft = paper.getDraft(draftNum);
	// The file is copied before the body check, so an external body is also on disk when it is
	// linked.
	File file = makeFileAndCopy(entry);
	// A commentNum of -1 marks the draft itself; any other value indexes the draft's comments.
	if (commentNum == -1) { // a draft
	    String extBfn = draft.getExternalBodyFilename();
	    if (extBfn != null &&
		name.endsWith("Files/" + extBfn)) {
		draft.setExternalBodyLink(file);
		// Returning null keeps the body file out of the external file list.
		return null;
	    }
	    if (ef == null) return null;
	    ef.setFileReference(file);
	    return ef;
	} else {       // a comment
	    Blaise_Comment comment =
		(Blaise_Comment)draft.getComments().elementAt(commentNum);
	    String extBfn = comment.getExternalBodyFilename();
	    if (extBfn != null &&
		name.endsWith("Files/" + extBfn)) {
		comment.setExternalBodyLink(file);
		return null;
	    }
	    if (ef == null) return null;
	    ef.setFileReference(file);
	    return ef;
	}
    }


    /**
     * Copies the files from the jar to the directory structure.
     */
    protected ExternalFile handleWorkingDraftEntry(JarEntry entry)
	throws IOException
    {
	ExternalFile ef = super.handleWorkingDraftEntry(entry);
	String name = entry.getName();
	Blaise_Draft draft = paper.getWorkingDraft();
	File file = makeFileAndCopy(entry);
	String extBfn = draft.getExternalBodyFilename();
	if (extBfn != null &&
	    name.endsWith("Files/" + extBfn)) {
	    draft.setExternalBodyLink(file);
	    return null;
	}
	if (ef == null) return null;
	ef.setFileReference(file);
	return ef;
    }

    /**
     * Copies a misc file if it isn't an META-INF file.
     */
    protected void handleMiscEntry(JarEntry entry) throws IOException
    {
	String name = entry.getName();
        if (name.startsWith("META-INF/"))
            return;		        // skip it
	makeFileAndCopy(entry);
    }

    /**
     * Writes the jar entry to dir, returning the File object.
     * If dir already contains a file of that name with the same size, it is
     * reused; otherwise it is deleted and rewritten.
     */
    protected File makeFileAndCopy(JarEntry entry)
	throws IOException
    {
	File file = fileForEntry(entry.getName());
	if (file.exists()) {
            System.out.println("existing entry[ name=" + entry.getName() +
                               " size=" + entry.getSize() + "]" +
                               " file[ name=" + file +
                               " length=" + file.length() + "]");
            // Only the size is compared, not the content. JarEntry.getSize() gives -1 when the
            // size is unknown, so such entries are always rewritten.
            if (entry.getSize() == file.length())
                return file;            // no need for the copy
	    file.delete();
        }
	InputStream stream = getInputStream(entry);
	try {
	    DocumentUtilities.inputStreamToFile(stream, file);
	} finally {
	    stream.close();
	}
	return file;
    }


    /**
     * Returns the File for the entry name under dir, which must not
     * lie outside of dir.
     */
    private File fileForEntry(String name) throws IOException
    {
	// The entry name is appended to dir as plain text, then both paths are made canonical so that
	// ".." parts are resolved before the check. For example, with dir "/tmp/p/" the name "../x"
	// resolves to "/tmp/x" and throws an IOException.
	File file = new File(dir + name);
	String base = new File(dir).getCanonicalPath();
	String path = file.getCanonicalPath();
	// The trailing separator keeps a sibling such as "/tmp/p2" from passing as lying inside
	// "/tmp/p".
	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	if (!path.equals(base) && !path.startsWith(prefix))
	    throw new IOException("Entry outside paper directory: " + name);
	return file;
    }

    public void closePaper() throws IOException
    {
	// This lets closePaper delete the directory even when setPaper was never called.
	if (dir == null) dir = getPaperDirectory(); // in case there was no read
	deleteRecursively(new File(dir));
    }

    private void deleteRecursively(File f)  throws IOException
    {
	if (f.isDirectory()) {
	    File[] files = f.listFiles();
	    for (int i = 0; i < files.length; i++)
		deleteRecursively(files[i]);
	}
	System.out.println("Deleting file:" + f);
	f.delete();
    }
}
