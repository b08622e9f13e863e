/*
 * Keeps one Handler per component in a static table. A Handler is created and attached as a mouse
 * listener when the first listener is added to its component. It is detached and dropped when the
 * last listener is removed. Each Handler keeps its listeners sorted by priority and builds a fresh
 * popup on every trigger.
 */
package edu.renvonia.blaise.version2.util.contextmenu;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Shows context menus: on a popup click (a right click) on a component it
 * asks the component's ContextMenuListeners for their items and shows them
 * in one popup menu, the listeners with the lowest priority number first.
 */
public class ContextMenuManager {

  /** Put in a listener's items to separate them */
  public static final JMenuItem Separator = new JMenuItem();

  // Component -> its Handler
  private static Hashtable handlers = new Hashtable();

  /**
   * Walks past every entry whose priority is less than or equal to the new one, so equal
   * priorities keep the order in which they were added. For example, with priorities [1,5] a new 5
   * goes to index 2. Adding the same listener twice gives two entries.
   */
  public static void addContextMenuListener(ContextMenuListener l,
                                            Component c, int priority) {
    Handler handler = (Handler) handlers.get(c);
    if (handler == null) {
      handler = new Handler();
      handlers.put(c, handler);
      c.addMouseListener(handler);
    }
    int i = 0;
    while (i < handler.listeners.size() &&
           ((Integer) handler.priorities.elementAt(i)).intValue() <= priority)
      i++;
    handler.listeners.insertElementAt(l, i);
    handler.priorities.insertElementAt(new Integer(priority), i);
  }

  /**
   * Removes only the first entry that matches both the listener, compared by identity, and the
   * priority. A call with another priority leaves the listener in place.
   */
  public static void removeContextMenuListener(ContextMenuListener l,
                                               Component c, int priority) {
    Handler handler = (Handler) handlers.get(c);
    if (handler == null)
      return;
    for (int i = 0; i < handler.listeners.size(); i++) {
      if (handler.listeners.elementAt(i) == l &&
          ((Integer) handler.priorities.elementAt(i)).intValue() == priority) {
        handler.listeners.removeElementAt(i);
        handler.priorities.removeElementAt(i);
        break;
      }
    }
    // With no entries left, the component is forgotten, so a later add starts a new Handler and
    // attaches it again.
    if (handler.listeners.size() == 0) {
      c.removeMouseListener(handler);
      handlers.remove(c);
    }
  }

  /**
   * The listeners and priorities Vectors are parallel: index i of each belongs to the same
   * registration.
   */
  private static class Handler extends MouseAdapter {
    Vector listeners = new Vector();
    Vector priorities = new Vector();

    /**
     * The popup trigger is checked on both press and release because platforms differ on which of
     * the two events carries it.
     */
    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger())
        showMenu(e);
    }

    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger())
        showMenu(e);
    }

    private void showMenu(MouseEvent e) {
      Component c = e.getComponent();
      ContextMenuEvent event = new ContextMenuEvent(c, e.getX(), e.getY());
      JPopupMenu menu = new JPopupMenu();
      for (int i = 0; i < listeners.size(); i++) {
        JMenuItem[] items =
            ((ContextMenuListener) listeners.elementAt(i)).getContextMenuItems(event);
        // A separator goes between the item groups of consecutive listeners. It is added only when
        // this listener gives items and the menu already holds something, so the menu never starts
        // with a separator.
        if (items.length > 0 && menu.getComponentCount() > 0)
          menu.addSeparator();
        for (int j = 0; j < items.length; j++) {
          // Compares by identity with the shared Separator marker, so that item itself is never
          // added to a menu.
          if (items[j] == Separator)
            menu.addSeparator();
          else
            menu.add(items[j]);
        }
      }
      // If no listener gave any items, no menu is shown.
      if (menu.getComponentCount() > 0)
        menu.show(c, e.getX(), e.getY());
    }
  }
}
