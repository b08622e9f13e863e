/*
 * Holds a typed, colored set of text ranges kept as two parallel vectors of Integer, where the
 * start at index i pairs with the end at index i. Ranges are appended or dropped from the end,
 * shifted by increment, and rendered as strings for display or storage.
 */
package edu.renvonia.blaise.version2.util;

import java.awt.Color;
import java.util.Vector;

/**
 * Stores the Corrections information for storage
 */
public class CorrectionSet {
	String type;
	Color color;
	Vector start;
	Vector end;
		
	public CorrectionSet( String t ) {
		// The color defaults to red.
		this(Color.red,t);	
	}
	
	public CorrectionSet( Color c, String t ) {
		color = c;
		type = t;
		start = new Vector();
		end = new Vector();
	}
	
	public CorrectionSet( int i, int j, Color c, String t ) {
		//Remember these are Integers not ints
		start = new Vector();
		end = new Vector();
		start.add(new Integer(i));
		end.add(new Integer(j));
		color = c;
		type = t;
	}
	
	//Store everything constructor
	public CorrectionSet( String t, Color c, Vector starts, Vector ends ) {
		type = t;
		color = c;
		// Keeps the caller's vectors themselves, so later changes through either reference affect
		// this set.
		start = starts;
		end = ends;
	}
	
	public void add( int i, int j ) {	
		start.add(new Integer(i));
		end.add(new Integer(j));
	}
	
	public Vector getStarts() {
		return start;
	}
	public void setStart(Vector s) {
		start = s;
	}
	public Vector getEnds() {
		return end;
	}
	public void setEnd(Vector e) {
		end = e;
	}

	public void setColor(Color c) {
		color = c;
	}
		
	public Color getColor() {
		return color;
	}
	
	public void setType(String t) {
		type = t;
	}
	
	public String getType() {
		return type;	
	}
	
	public String getColorString() {
		return color.getRed() + "|" + color.getGreen() + "|" + color.getBlue();	
	}
	
	/**
	 * Renders each pair as start,end joined by |, so ranges (3,7) and (10,12) give 3,7|10,12, and
	 * an empty set gives an empty string.
	 */
	public String getLocationString() {
		String output = "";
		for (int i = 0; i< start.size(); i++) {
			output += ((Integer)start.elementAt(i)).intValue();
			output += ",";
			output += ((Integer)end.elementAt(i)).intValue();
			if (i != start.size() -1) {
				output += "|";
			}
		}
		return output;
	}
	
	//Shift every range that starts at or after the given position by one
	public void increment( int after ) {
		// Fresh vectors are built, so any vector returned earlier by getStarts or getEnds stops
		// tracking this set. Only the start decides the shift: with after 5, (5,8) becomes (6,9)
		// but (2,7) stays as it is.
		Vector newStart = new Vector();
		Vector newEnd = new Vector();
		for (int i=0; i<start.size(); i++) {
			int s = ((Integer)start.elementAt(i)).intValue();
			int e = ((Integer)end.elementAt(i)).intValue();
			if (s>= after) {
				newStart.add( new Integer((s+1)) );
				newEnd.add( new Integer((e+1)) );
			} else {
				newStart.add( new Integer((s)) );
				newEnd.add( new Integer((e)) );
			}
		}  
		start = newStart; 
		end = newEnd;
	}

	/**
	 * Produces type@red@green@blue@ followed by every start and end separated by *, so two ranges
	 * give something like spelling@255@0@0@3*7*10*12.
	 */
	public String generateStoredContent() {
		//Type
		//Color
		//Data
		String output = "";
		output += type;
		output += "@";
		output += color.getRed();
		output += "@";
		output += color.getGreen();
		output += "@";
		output += color.getBlue();
		output += "@";
		for (int i = 0; i < start.size(); i++) {
			output += (Integer)start.elementAt(i);
			output += "*";
			output += (Integer)end.elementAt(i);
			if (i != start.size() - 1) { 
				output += "*";
			}
		}
		return output;
	}
	
	public int size() {
		return start.size();	
	}
	
	public void print() {
		System.out.println("-----Correction Set------");
		System.out.println("Type: "+type);	
		System.out.println("Color: "+color);
		for ( int i=0; i < start.size(); i++) {
			System.out.println("start: "+start.elementAt(i)+" --> end: "+end.elementAt(i));
		}
		System.out.println("-----End Correction Set------");
	}
	
	public void removeLast() {
		// On an empty set this does nothing, so calling it more times than there are ranges leaves
		// the set empty.
		if (start.size() > 0 && end.size() > 0) {
			start.removeElementAt( start.size() - 1 );
			end.removeElementAt( end.size() - 1 );
		}
	}
}
