package edu.renvonia.blaise.version2.documents;

import java.io.File;
import java.util.Vector;

/**
 * A document that can hold an external body and external files.
 */
public interface ExternalFileContainer
{
  /* ...................... for external body ........................................
   */
  public boolean hasExternalBody();
  
  public void removeExternalBody();

  public String getExternalBodyFilename();
  public byte[] getExternalBody();
  public void setExternalBody(byte[] body);

  public File getExternalBodyLink();
  public void setExternalBodyLink(File file);
  /* ...................... for external files ....................................
   */

  public void addExternalFile (ExternalFile file);

  public Vector setExternalFiles(Vector files);

  public ExternalFile getExternalFile (int i);
  public Vector getExternalFiles ();
}
