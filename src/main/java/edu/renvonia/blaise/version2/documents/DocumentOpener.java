package edu.renvonia.blaise.version2.documents;

import edu.renvonia.blaise.version2.util.Constants;

import java.io.File;
import java.io.IOException;

/**
 * Determines the operating system and uses an opener based upon the
 * OS and then tries to open the file.
 *
 */
public class DocumentOpener {
    private File            doc;
    private OpenerInterface opener;
    private String          msg;

    /**
     * Constructor which takes the document to open.
     *
     * @param doc - a File object that specifies the path to the document.
     */
    public DocumentOpener(File doc) {
        this.doc = doc;
        if (Constants.isOSX()) {
            opener = new OSXOpener();
        }
        else if (Constants.isWindows()) {
            opener = new WindowsOpener();
        }
        else {
            opener = new UnixOpener();
        }
    }

    /**
     * Opens the document.
     *
     * @return true if successfully opened, false if not
     */
    public boolean open() {
        try {
            if ((msg = opener.open(doc)) != null) {
                return false;
            }
            return true;
        }
        catch (IOException e) {
            msg = e.toString();
            return false;
        }
    }

    /**
     * Gets the error message if the file was not opened.
     *
     * @return String containing the error message, if any.
     */
    public String getErrorMsg() {
        return msg;
    }
}
