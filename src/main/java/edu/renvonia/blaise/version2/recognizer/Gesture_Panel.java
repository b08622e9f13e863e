/*
 * Paints a recorded gesture scaled to fit its parent container, with the rectangles in rects
 * outlined while debug is on. The constructors store rects, and calculateBounds treats the first
 * and last rectangles as the top-left and bottom-right cells to derive width and height.
 * paintComponent picks the smaller of the horizontal and vertical scale factors and applies that
 * one factor to every cell and segment. It draws the lines in red and marks the gesture's first
 * point with a thick dot.
 */
package edu.renvonia.blaise.version2.recognizer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JPanel;

public class Gesture_Panel extends JPanel{
	
	boolean debug = true;
	boolean isHalf;
	Vector gest;
	Rectangle2D.Double rects[];
	double width,height;
	
	public Gesture_Panel(Vector gest,boolean isHalf){
		this.gest = gest;
		rects = new Rectangle2D.Double[2];
		rects[0] = new Rectangle2D.Double(0,0,0,0);
		// These default cells span (0,0) to (2,2), so calculateBounds gives a width and height of
		// 2.
		rects[1] = new Rectangle2D.Double(1,1,1,1);
		this.isHalf = isHalf;
		calculateBounds();
	}
	public Gesture_Panel(Vector gest,Rectangle2D.Double rects[]){
		this.gest = gest;
		this.rects = rects;
		isHalf = false;
		calculateBounds();
	}
	public Gesture_Panel(Vector gest,Rectangle2D.Double rects[],boolean isHalf){
		this(gest,rects);
		this.isHalf = isHalf;
	}
	public void setHalf(boolean in){
		isHalf = in;
	}
	private void calculateBounds(){
		// An empty array falls back to a 1x1 extent, which keeps the scale divisions finite.
		if(rects.length <= 0){
			width = 1;
			height = 1;
			return;
		}
		
		Rectangle2D.Double top_left = rects[0];
		Rectangle2D.Double bottom_right = rects[rects.length-1];
		
		double min_x = top_left.getX();
		double min_y = top_left.getY();
		
		double max_x = bottom_right.getX() + bottom_right.getWidth();
		double max_y = bottom_right.getY() + bottom_right.getHeight();
		
		width = max_x-min_x;
		height = max_y-min_y;
	}
	public void paintComponent(Graphics gr){
		super.paintComponent(gr);
		Graphics2D g = (Graphics2D)gr;
		
		//---------------------------------------------
		Component comp = getParent();
		
		double scale = 1;
		
		double w = -1;
		// Leaves 50 pixels of vertical margin and 20 of horizontal margin. For a 420x350 parent
		// and bounds of 2x2, w=200 and h=150, so the scale is 150.
		double h = (comp.getHeight()-50)/height;
		
		if(isHalf){
			// Halves the available width using integer division before dividing by the gesture
			// width.
			w = ((comp.getWidth()-20)/2)/width;
		}else{
			w = (comp.getWidth()-20)/width;
		}
		if(w < h)
			scale = w;
		else
			scale = h;
		//---------------------------------------------
		
		
		//---------------------------------------------
		//Graph the grid cells.
		if(debug && gest.size() > 0){
			for(int i = 0; i < rects.length; i++){
				Rectangle2D.Double r = rects[i];
					// Each cell is scaled about the origin, just like the gesture lines.
					g.draw(new Rectangle2D.Double(r.getX()*scale,r.getY()*scale,r.getWidth()*scale,r.getHeight()*scale));
			}
		}
		//---------------------------------------------
		
	
		//---------------------------------------------
		// Set Color for line drawing
		g.setColor(Color.RED);
		//---------------------------------------------
		
		//---------------------------------------------
		//draw Lines
		for(int i = 0; i < gest.size(); i++){
			Line2D.Double temp = (Line2D.Double)gest.elementAt(i);
			Line2D.Double line = new Line2D.Double(temp.getX1()*scale,temp.getY1()*scale,temp.getX2()*scale,temp.getY2()*scale);
			
			g.draw(line);
		}
		//---------------------------------------------
		if(gest.size() > 0){
			Line2D.Double l = (Line2D.Double)gest.elementAt(0);
			// A zero-length line at the first segment's start point, drawn with a 7-pixel stroke,
			// shows where the stroke began.
			Line2D.Double line = new Line2D.Double(l.getX1()*scale,l.getY1()*scale,l.getX1()*scale,l.getY1()*scale);
			g.setStroke(new BasicStroke(7f));
			g.draw(line);
		}
		
	}
}
