/*
 * Shows a window that draws an array of rectangles and a Vector of Line2D.Double segments on an
 * inner panel, multiplying every coordinate by scale. Painting first lets the frame paint itself,
 * then outlines each rectangle, draws each segment in red, and marks the start of the first
 * segment with a thick dot.
 */
package edu.renvonia.blaise.version2.recognizer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

class testGrid extends JFrame{

  Rectangle2D.Double[] rects;
  Vector gest;
  JPanel pane;
  /**
   * Pixels per unit: a coordinate of 1.0 lands 300 pixels from the panel's corner, so shapes in
   * the 0 to 1 range fill a 300 by 300 area of the 500 by 500 window.
   */
  int scale = 300;

  public testGrid(Rectangle2D.Double[] rects,String name){
    super(name);
    this.rects = rects;
    pane = new JPanel();
    getContentPane().add(pane);
    setSize(500,500);
    setVisible(true);
    gest = new Vector();
  }

  public testGrid(Rectangle2D.Double[] rects,Vector gest,String name){
    super(name);

    this.rects = rects;
    this.gest = gest;
    pane = new JPanel();
    getContentPane().add(pane);
    setSize(500,500);
    setVisible(true);
  }

  public void paint(Graphics graphics){
    super.paint(graphics);
    // Drawing uses the panel's own graphics context, so coordinates start at the panel's corner
    // rather than the frame's; this context is disposed once drawing ends.
    Graphics2D g = (Graphics2D)pane.getGraphics();

    //lets draw the rectangles
    for(int i=0;i<rects.length;i++){
      Rectangle2D.Double r = rects[i];
      g.draw(new Rectangle2D.Double(
            r.getX()*scale,
            r.getY()*scale,
            r.getWidth()*scale,
            r.getHeight()*scale));
    }

    //lets draw the gesture
    for(int i=0;i<gest.size();i++){
      g.setColor(Color.RED);
      Line2D.Double l = (Line2D.Double)gest.elementAt(i);
      Line2D.Double line = new Line2D.Double(
        (l.getX1()*scale),
        (l.getY1()*scale),
        (l.getX2()*scale),
        (l.getY2()*scale));
       g.draw(line);
    }

    //mark the starting point with a thick dot
    if(gest.size() > 0){
    Line2D.Double l = (Line2D.Double)gest.elementAt(0);
    // A zero-length line from the first start point to itself, drawn with a 7-pixel stroke, shows
    // up as a dot where the lines begin.
    Line2D.Double line = new Line2D.Double(
        (l.getX1()*scale),
        (l.getY1()*scale),
        (l.getX1()*scale),
        (l.getY1()*scale));
      
        g.setStroke(new BasicStroke(7.0f));
       g.draw(line);
    }
    g.dispose();
  }
}
