/*
 * Handles drags on the grading pane. In scribble-creation mode it draws each new segment straight
 * onto the main view and records it in the current scribble. In scribble-edit mode it shifts the
 * selected scribble by the movement since the last event. It depends on mousePressed having first
 * set current, current_x/current_y or initial.
 */
package edu.renvonia.blaise.version2.grader;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;

class BlaiseGradingPaneMouseMotionListener extends MouseMotionAdapter {

    private final BlaiseGradingPane pane;

    BlaiseGradingPaneMouseMotionListener(BlaiseGradingPane pane) {
        this.pane = pane;
    }

    public void mouseDragged(MouseEvent mouseevent) {
        if (pane.state == pane.CREATE_SCRIBBLE) {
            int x = mouseevent.getX();
            int y = mouseevent.getY();
            // Draws at once, without waiting for a repaint; the graphics object is disposed after
            // this one segment.
            Graphics2D graphics2d = (Graphics2D) pane.mainView.getGraphics();
            graphics2d.setPaint(pane.color);
            graphics2d.setStroke(new BasicStroke(pane.width));
            Line2D.Double line = new Line2D.Double(pane.current_x, pane.current_y, x, y);
            graphics2d.draw(line);
            graphics2d.dispose();
            // Records the segment and advances the start, so the next event continues from here.
            pane.current.addLine(pane.current_x, pane.current_y, x, y);
            pane.current_x = x;
            pane.current_y = y;
        } else if (pane.state == pane.EDIT_SCRIBBLE) {
            if (pane.aSelection) {
                // Delta since the previous event, e.g. (50,60) to (53,58) moves by (3,-2); initial
                // is then advanced.
                pane.selected.addOffset(mouseevent.getX() - pane.initial.getX(), mouseevent.getY() - pane.initial.getY());
                pane.thisPane.repaint();
                pane.initial = new Point(mouseevent.getX(), mouseevent.getY());
            }
        } else if (pane.state == pane.INSERT_SPACE) {
        }
    }
}
