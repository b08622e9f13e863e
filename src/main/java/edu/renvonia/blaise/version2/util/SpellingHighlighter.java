package edu.renvonia.blaise.version2.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * The highlighter of a text component checked by RealTimeSpelling: besides
 * the selection it underlines misspelt words with a red zigzag line.
 */
public class SpellingHighlighter extends DefaultHighlighter {
  private static final Highlighter.HighlightPainter painter =
      new ZigzagPainter(Color.red);

  // tags of the misspelling highlights
  private Vector misspellings = new Vector();

  /** Underlines the text from start to end */
  public synchronized void addMisspelling(int start, int end) {
    removeMisspelling(start);
    try {
      misspellings.addElement(addHighlight(start, end, painter));
    }
    catch (BadLocationException e) {
      // the text is gone already
    }
  }

  /** Removes the underline of the misspelling that holds start */
  public synchronized void removeMisspelling(int start) {
    for (int i = misspellings.size() - 1; i >= 0; i--) {
      Highlighter.Highlight h = (Highlighter.Highlight) misspellings.elementAt(i);
      if (h.getStartOffset() == start ||
          (h.getStartOffset() <= start && start < h.getEndOffset())) {
        removeHighlight(h);
        misspellings.removeElementAt(i);
      }
    }
  }

  public synchronized void removeAllMisspellings() {
    for (int i = 0; i < misspellings.size(); i++)
      removeHighlight(misspellings.elementAt(i));
    misspellings.removeAllElements();
  }

  /** Draws a zigzag line under the text */
  static class ZigzagPainter extends DefaultHighlighter.DefaultHighlightPainter {

    ZigzagPainter(Color c) {
      super(c);
    }

    public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds,
                            JTextComponent c, View view) {
      Rectangle r;
      if (offs0 == view.getStartOffset() && offs1 == view.getEndOffset()) {
        r = bounds instanceof Rectangle ? (Rectangle) bounds : bounds.getBounds();
      }
      else {
        try {
          r = view.modelToView(offs0, Position.Bias.Forward, offs1,
                               Position.Bias.Backward, bounds).getBounds();
        }
        catch (BadLocationException e) {
          return null;
        }
      }
      g.setColor(getColor());
      int y = r.y + r.height - 2;
      for (int x = r.x; x < r.x + r.width - 1; x += 2) {
        g.drawLine(x, y + ((x - r.x) % 4 == 0 ? 1 : -1), x + 2, y + ((x - r.x) % 4 == 0 ? -1 : 1));
      }
      return r;
    }
  }
}
