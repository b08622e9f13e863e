/*
 * Routes presses, clicks and releases on the grading pane to one of four modes chosen by
 * pane.state: drawing a scribble, moving a scribble, inserting blank lines, or placing notes. All
 * working state lives in shared pane fields. mousePressed starts a gesture, the motion listener
 * continues it and mouseReleased completes it, so the three must run in that order. Scribbles are
 * stored as a text offset in mainView plus pixel distances from that offset's view rectangle.
 * Every release ends by refreshing the undo UI.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.Note;
import edu.renvonia.blaise.version2.documents.Scribble;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class BlaiseGradingPaneMouseListener extends MouseAdapter {

    private final BlaiseGradingPane pane;

    BlaiseGradingPaneMouseListener(BlaiseGradingPane pane) {
        this.pane = pane;
    }

    public void mousePressed(MouseEvent mouseevent) {
        if (pane.state == pane.CREATE_SCRIBBLE) {

            System.out.println("mouseevent:" + mouseevent);

            int x = mouseevent.getX();
            int y = mouseevent.getY();


            // Start of the first segment; the motion listener draws from current_x/current_y and
            // then advances them.
            pane.current_x = x;
            pane.current_y = y;

            try {
                // Round trip from the point to the nearest text offset and back to that
                // character's rectangle, which becomes the new scribble's anchor.
                Rectangle rect = pane.mainView.modelToView(pane.mainView.viewToModel(new Point(x, y)));
                // Horizontal distance from the anchor character plus one; a click at x=105 over a
                // rectangle starting at x=100 gives 6.
                double distanceFromX = x - rect.getX() + 1;
                // Starts as a zero-length scribble at the click; the height argument is the
                // distance below the anchor rectangle's top, e.g. y=52 with rect y=40 gives 12.
                pane.current = new Scribble(pane.width, pane.color, x, y, x, y, pane.mainView.viewToModel(new Point(x, y)), y - rect.getY(), distanceFromX);

            } catch (BadLocationException ble) {
            }
        } else if (pane.state == pane.EDIT_SCRIBBLE) {
            // Reference point for the drag deltas computed in the motion listener.
            pane.initial = new Point(mouseevent.getX(), mouseevent.getY());
            // A scribble still held from an earlier press goes back into the list before the new
            // hit test, so it is not dropped.
            if (pane.aSelection) {
                pane.scribbles.addElement(pane.selected);
                pane.aSelection = false;
                pane.thisPane.repaint();
            }
            // -1 means no scribble lies under the point.
            int index = pane.isSelectedScribbles(new Point(mouseevent.getX(), mouseevent.getY()));
            if (index != -1) {
                // After removal the selection flag is set; drag and release then act on
                // pane.selected.
                pane.removeSelectedScribbles(index);
                pane.aSelection = true;
                // The format control may not exist, hence the null check.
                if (pane.formatScrib != null) {
                    pane.formatScrib.setEnabled(true);
                }
            }
            // Every press in this mode clears icon selection in the layered view, hit or miss.
            pane.layeredView.deselectAllIcons();
        } else if (pane.state == pane.INSERT_SPACE) {
            pane.X = mouseevent.getX();
            pane.Y = mouseevent.getY();

            // The text offset under the press is where mouseReleased inserts the blank lines.
            pane.prevCaretPos = pane.mainView.viewToModel(new Point(pane.X, pane.Y));
            System.out.println("[mousePressed]  X: " + pane.X + " Y: " + pane.Y + " caret: " + pane.prevCaretPos);

            // Press point kept so the release can measure the vertical drag.
            pane.preX = pane.X;
            pane.preY = pane.Y;

            pane.Count = 0;
        }
    }

    public void mouseClicked(MouseEvent mouseevent) {
        if (pane.state == pane.EDIT_SCRIBBLE) {
            int index = pane.isSelectedScribbles(new Point(mouseevent.getX(), mouseevent.getY()));
            if (index != -1) {
                pane.removeSelectedScribbles(index);
                pane.aSelection = true;
            }
            pane.layeredView.deselectAllIcons();
        } else if (pane.state == pane.INSERT_SPACE) {
            // A double click (count 2 or more) inserts one break at the caret, unlike a drag,
            // which inserts at the press offset.
            pane.Count = mouseevent.getClickCount();
            System.out.println("[mouseClicked]  Count: " + pane.Count);
            if (pane.Count >= 2) {
                HTMLEditorKit kit = (HTMLEditorKit) pane.mainView.getEditorKit();
                HTMLDocument doc = (HTMLDocument) pane.mainView.getDocument();
                try {
                    int caret = pane.mainView.getCaretPosition();
                    // popDepth 0 and pushDepth 0 with insertTag BR put a single <BR> at the caret
                    // offset.
                    kit.insertHTML(doc, caret, "<BR>", 0, 0, HTML.Tag.BR);
                    // Tells the pane an insertion happened at this caret offset.
                    pane.incrementOffset(caret);
                    System.out.println("Inserting BR.");
                } catch (Exception ex) {
                    System.out.println("HTML Error at VSMouse.mouseClicked()");
                    ex.printStackTrace();
                }
                // Line height comes from the caret's current character attributes and is used to
                // grow the preferred height.
                AttributeSet as = pane.mainView.getCharacterAttributes();
                StyleContext sc = StyleContext.getDefaultStyleContext();
                Font f = sc.getFont(as);
                FontMetrics fm = sc.getFontMetrics(f);
                int size = fm.getHeight();
                int height = pane.mainView.getHeight();
                // New preferred height is two line heights plus the current height plus 5; line
                // height 16 and view height 400 give 437.
                size = 2 * size + height + 5;
                pane.mainView.setPreferredSize(new Dimension(pane.mainView.getWidth(), size));

            }
            // Reset so the next gesture counts clicks from zero.
            pane.Count = 0;
        } else if (pane.state == pane.CREATE_NOTES) {
            // IDs come from a pre-incremented counter, so with lastNoteID at 0 the first note gets
            // "1".
            Note newNote = new Note(pane.layeredView, Integer.toString(++pane.lastNoteID), mouseevent.getPoint(), Color.YELLOW, true);
            pane.notes.addElement(newNote);
        }
    }

    public void mouseReleased(MouseEvent mouseevent) {
        if (pane.state == pane.CREATE_SCRIBBLE) {
            // Adds the scribble built during press and drag and marks the paper modified.
            pane.scribbles.addElement(pane.current);
            pane.myUIStateDelegate.setModified(true);
        } else if (pane.state == pane.EDIT_SCRIBBLE) {
            if (pane.aSelection) {
                // Re-anchors the moved scribble to the text offset under its new position.
                int offset = pane.mainView.viewToModel(new Point((int) pane.selected.getX(), (int) pane.selected.getY()));
                pane.selected.setOffset(offset);
                try {
                    // Distances to the new anchor character's rectangle are recomputed with the
                    // same offset-to-rectangle round trip used when creating.
                    Rectangle rect = pane.mainView.modelToView(pane.mainView.viewToModel(new Point((int) pane.selected.getX(), (int) pane.selected.getY())));
                    pane.selected.setXDistanceFromOffset(pane.selected.getX() - rect.getX());
                    pane.selected.setHeight(pane.selected.getY() - rect.getY());
                } catch (BadLocationException ble) {
                }
                // The start is reset to the current position before the scribble goes back into
                // the list and the selection is released.
                pane.selected.setStart(pane.selected.getX(), pane.selected.getY());
                pane.scribbles.addElement(pane.selected);
                pane.aSelection = false;
                pane.mainView.repaint();
                pane.myUIStateDelegate.setModified(true);
            }
        } else if (pane.state == pane.INSERT_SPACE) {
            // Release point; its vertical distance from the press sets how many breaks are
            // inserted.
            pane.X = mouseevent.getX();
            pane.Y = mouseevent.getY();

            Font thisFont = pane.mainView.getFont();
            FontMetrics currentMetrics = pane.mainView.getFontMetrics(thisFont);
            int fontHeight = currentMetrics.getHeight();
            // One break plus one per full line height dragged: press y=100, release y=150, height
            // 16 gives 50/16=3, so 4 breaks; dragging upward counts the same because of abs. A
            // font height of 0 would throw ArithmeticException.
            int BRcount = 1 + Math.abs(pane.Y - pane.preY) / fontHeight;
            System.out.println("BRcount:" + BRcount);

            System.out.println("[mouseReleased] X: " + pane.X + "/" + pane.preX + " Y: " + pane.Y + "/" + pane.preY);
            System.out.println("     delta Y: " + Math.abs(pane.Y - pane.preY) + "," + BRcount + " // " + pane.prevCaretPos + " | " + fontHeight);
            pane.Count = 0;

            HTMLEditorKit kit = (HTMLEditorKit) pane.mainView.getEditorKit();
            HTMLDocument doc = (HTMLDocument) pane.mainView.getDocument();
            // Every break goes in at the same press offset and is recorded in pane.spaces; a
            // failed insert is logged and the loop continues.
            for (int i = 0; i < BRcount; i++) {
                try {
                    kit.insertHTML(doc, pane.prevCaretPos, "<BR>", 0, 0, HTML.Tag.BR);
                    pane.incrementOffset(pane.prevCaretPos);
                    pane.spaces.add(new Integer(pane.prevCaretPos));
                    System.out.println("Inserting BR.");
                    pane.myUIStateDelegate.setModified(true);
                } catch (Exception ex) {
                    System.out.println("HTML Error at VSMouse.mouseClicked()");
                    ex.printStackTrace();
                }
            }
            AttributeSet as = pane.mainView.getCharacterAttributes();
            StyleContext sc = StyleContext.getDefaultStyleContext();
            Font f = sc.getFont(as);
            FontMetrics fm = sc.getFontMetrics(f);
            int size = fm.getHeight();
            int height = pane.mainView.getHeight();
            // Height grows by line height plus 5 per break: 16, 4 breaks and 400 give 484.
            size = (5 + size) * BRcount + height;
            pane.mainView.setPreferredSize(new Dimension(pane.mainView.getWidth(), size));

        }
        // Runs on every release, whatever the mode.
        pane.myUIStateDelegate.updateUndoUI();
    }
}
