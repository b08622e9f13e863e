package edu.renvonia.blaise.version2.documents;

import java.io.File;
import java.io.IOException;

/**
 * Defines an interface to a document opener for a specific operating system.
 *
 */
interface OpenerInterface {
    /**
     * Opens the document.
     *
     * @param doc - a File object of the document to open.
     * @return any error messages
     * @exception IOException - if anything goes wrong in opening the document.
     */
    public String open(File doc) throws IOException;
}
