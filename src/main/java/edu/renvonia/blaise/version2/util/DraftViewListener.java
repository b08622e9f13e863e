package edu.renvonia.blaise.version2.util;

import java.util.EventListener;

/**
 * DraftViewListener is used for objects interested in 
 * receiving events about changes in a BlaiseDraftView.
 */
public interface DraftViewListener extends EventListener
{
  public void draftViewChanged(DraftViewEvent dve);
}
