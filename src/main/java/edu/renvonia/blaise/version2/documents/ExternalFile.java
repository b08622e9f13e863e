package edu.renvonia.blaise.version2.documents;

import java.io.File;

/** Used to store an external file associated with a document such
 * as an attachment to a draft or a comment.  The contents of the file are stored
 * as a byteArray.  Clients may do their own file-to-byteArray conversion.
 */

public class ExternalFile
{

	private String filename;
	private File fileReference;

	private byte[] byteArray;
	private Object object;
	
	public ExternalFile () {}
	public ExternalFile (String filename,
			     byte[] byteArray,
			     Object object,
			     File fileReference)
	{
		this.filename = filename;
		this.byteArray = byteArray;
		this.object = object;
		this.fileReference = fileReference;
	}
	

	public void setFilename(String filename) { this.filename = filename; }
	public String getFilename() { return filename; }
	
	public void setByteArray(byte[] ba) { byteArray = ba; }
	public byte[] getByteArray() { return byteArray; }

	public void setObject(Object o) {object = o; }
	public Object getObject() { return object; }

	public void setFileReference(File ref) {fileReference = ref;}
	public File getFileReference() {return fileReference;}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("[externalFile ");
		sb.append(filename);
		sb.append(": {");
		if (byteArray == null)
			sb.append("null} ");
		else {
			for (int i = 0; i < byteArray.length; i++) {
				sb.append(byteArray[i]);
				sb.append(" ");
			}
			sb.append("} ");
		}
		sb.append(object);
		sb.append(" ");
		sb.append(fileReference);
		sb.append("]");
		return sb.toString();
	}

}
