package edu.renvonia.blaise.version2.util.contextmenu;

import java.awt.Component;
import java.util.EventObject;

/**
 * A request for a context menu: the component and the point (in its
 * coordinates) where the user asked for it.
 */
public class ContextMenuEvent extends EventObject {
  private int x;
  private int y;

  public ContextMenuEvent(Component source, int x, int y) {
    super(source);
    this.x = x;
    this.y = y;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }
}
