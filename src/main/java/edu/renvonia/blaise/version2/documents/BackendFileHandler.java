package edu.renvonia.blaise.version2.documents;

/**
 * A synonym for {@link edu.renvonia.blaise.version2.documents.BasicFileHandler}.
 *
 */

public class BackendFileHandler extends BasicFileHandler {
}
