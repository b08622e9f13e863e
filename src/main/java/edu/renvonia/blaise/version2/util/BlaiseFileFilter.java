package edu.renvonia.blaise.version2.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one extension.
 */
public class BlaiseFileFilter extends FileFilter {
	private String extension;
	private String description;

	/**
	 * @param extension the extension without the dot, e.g. "bls"
	 * @param description the text the file chooser shows for this filter
	 */
	public BlaiseFileFilter( String extension, String description ) {
		this.extension = extension;
		this.description = description;
	}

	public boolean accept( File f ) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith( "." + extension );
	}

	public String getDescription() {
		return description;
	}
}
