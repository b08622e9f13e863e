package edu.renvonia.blaise.version2.client;

import edu.renvonia.blaise.version2.util.BlaiseFileFilter;

/**
 * The editor's file chooser filter: folders and the files with one extension.
 */
public class ClientFileFilter extends BlaiseFileFilter {

    public ClientFileFilter(String extension, String description) {
        super(extension, description);
    }
}
