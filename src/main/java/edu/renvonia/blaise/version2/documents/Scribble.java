package edu.renvonia.blaise.version2.documents;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A freehand mark made by a grader: a set of connected ScribbleLines with a
 * width and a colour.  The scribble is anchored to a text offset; height and
 * xDistanceFromOffset give where its starting point lies from the place
 * that offset is shown, so the scribble follows the text when the view
 * is laid out again (see fixPosition).
 */
public class Scribble {
	int width;
	Color color;
	int offset;
	double height;
	double xDistanceFromOffset;
	Vector lines;
	// the starting point of the scribble, where it is now on the screen
	double x;
	double y;

	public Scribble() {
		this(1, Color.black, 0, 0, 0);
	}

	public Scribble( int w, Color c, int off, double h, double xDist ) {
		this(w, c, off, h, xDist, new Vector());
	}

	//Store everything constructor (the lines are ScribbleLines)
	public Scribble( int w, Color c, int off, double h, double xDist, Vector l ) {
		width = w;
		color = c;
		offset = off;
		height = h;
		xDistanceFromOffset = xDist;
		lines = l;
		if (lines.size() > 0) {
			ScribbleLine first = (ScribbleLine)lines.elementAt(0);
			x = first.x1;
			y = first.y1;
		}
	}

	//New scribble with its first line, as the grader presses the mouse
	public Scribble( int w, Color c, int x1, int y1, int x2, int y2, int off, double h, double xDist ) {
		this(w, c, off, h, xDist);
		addLine(x1, y1, x2, y2);
	}

	public void addLine( double x1, double y1, double x2, double y2 ) {
		if (lines.size() == 0) {
			x = x1;
			y = y1;
		}
		lines.add(new ScribbleLine(x1, y1, x2, y2));
	}

	public ScribbleLine getLine( int i ) {
		return (ScribbleLine)lines.elementAt(i);
	}

	public int size() {
		return lines.size();
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setStart( double x, double y ) {
		this.x = x;
		this.y = y;
	}

	//Moves the whole scribble by dx, dy
	public void addOffset( double dx, double dy ) {
		for (int i = 0; i < lines.size(); i++) {
			ScribbleLine l = (ScribbleLine)lines.elementAt(i);
			l.setLine(l.x1 + dx, l.y1 + dy, l.x2 + dx, l.y2 + dy);
		}
		x += dx;
		y += dy;
	}

	/**
	 * Moves the scribble so that it starts at x and height below y,
	 * where x, y is the place its offset is shown plus the x distance.
	 */
	public void fixPosition( double newX, double newY ) {
		addOffset(newX - x, newY + height - y);
	}

	//The area covered by the lines, widened by the line width
	public Rectangle2D.Double getRect() {
		Rectangle2D.Double rect = new Rectangle2D.Double(x, y, 0, 0);
		for (int i = 0; i < lines.size(); i++) {
			rect.add(((ScribbleLine)lines.elementAt(i)).getBounds2D());
		}
		rect.setRect(rect.x - width, rect.y - width, rect.width + 2 * width, rect.height + 2 * width);
		return rect;
	}

	public boolean contains( Point p ) {
		return getRect().contains(p);
	}

	public double area() {
		Rectangle2D.Double rect = getRect();
		return rect.width * rect.height;
	}

	public int getWidth() {
		return width;
	}
	public void setWidth( int w ) {
		width = w;
	}

	public Color getColor() {
		return color;
	}
	public void setColor( Color c ) {
		color = c;
	}

	public int getOffset() {
		return offset;
	}
	public void setOffset( int off ) {
		offset = off;
	}

	public double getHeight() {
		return height;
	}
	public void setHeight( double h ) {
		height = h;
	}

	public double getXDistanceFromOffset() {
		return xDistanceFromOffset;
	}
	public void setXDistanceFromOffset( double xDist ) {
		xDistanceFromOffset = xDist;
	}

	public String getColorString() {
		return color.getRed() + "|" + color.getGreen() + "|" + color.getBlue();
	}

	//The points of the connected lines: "x*y#x*y#..."
	public String getLineString() {
		String output = "";
		for (int i = 0; i < lines.size(); i++) {
			ScribbleLine l = (ScribbleLine)lines.elementAt(i);
			if (i == 0) {
				output += l.x1 + "*" + l.y1;
			}
			output += "#" + l.x2 + "*" + l.y2;
		}
		return output;
	}

	public void print() {
		System.out.println("-----Scribble------");
		System.out.println("Width: "+width);
		System.out.println("Color: "+color);
		System.out.println("Offset: "+offset+" height: "+height+" xDist: "+xDistanceFromOffset);
		System.out.println("Lines: "+getLineString());
		System.out.println("-----End Scribble------");
	}
}
