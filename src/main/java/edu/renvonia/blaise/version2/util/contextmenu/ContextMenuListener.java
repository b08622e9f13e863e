package edu.renvonia.blaise.version2.util.contextmenu;

import java.util.EventListener;

import javax.swing.JMenuItem;

/**
 * Gives the items of a component's context menu.
 * 
 * @see ContextMenuManager
 */
public interface ContextMenuListener extends EventListener {

  /**
   * Returns the items to show for a right click at the event's point;
   * none (an empty array) if this listener has nothing to offer there.
   * ContextMenuManager.Separator in the array stands for a separator.
   */
  public JMenuItem[] getContextMenuItems(ContextMenuEvent e);
}
