/*
 * Builds a paper directory under the grader paper root, nested by writer ID, then paper ID.
 */
package edu.renvonia.blaise.version2.documents;

import edu.renvonia.blaise.version2.util.Constants;

import java.io.File;

public class GraderFileHandler
    extends ClientFileHandler
{
    private String base = Constants.getGraderPaperDirectory();

    protected String getPaperDirectory()
    {
	// The writer ID is appended directly to base, so the path is split correctly only if base
	// already ends with a separator.
	return base+ paper.getWriterID() +File.separatorChar+ paper.getPaperID() + File.separatorChar;
    }
}
