/*
 * Keeps a set of named gesture templates and labels a new stroke with the name of the template it
 * aligns with most cheaply. Each stroke is a vector of lines wrapped in a gesture built with the
 * mesh size from Constants; that gesture yields a sequence of Integer cell indices and an array of
 * grid rectangles. match aligns the input's cell sequence with each template's sequence in a
 * dynamic-programming table whose gap and match costs are measured on those rectangles. The
 * template set is loaded from a file, and saved to one, through GestureXML.
 */
package edu.renvonia.blaise.version2.recognizer;

import edu.renvonia.blaise.version2.util.Constants;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;

public class Recognizer{
	private boolean debug = false;
	/**
	 * addGesture keeps this vector sorted by the gestures' natural order, while openFile appends
	 * entries in file order.
	 */
	Vector gestures;
	int meshSize;
	
	double weights[][];
	String filename;
	
	public Recognizer(File f){
		gestures = new Vector();
		// A missing file is skipped, so a new path starts with an empty set; filename keeps only
		// the last path element.
		meshSize = Constants.getMeshSize();
		if(f.exists())
			openFile(f);
		filename = f.getName();
	}
	
	// This function calls a Gesture method to get the cell signatures of the
	// objected created by the gesture & name passed in
	// We then put it into the vector gestures
	public boolean addGesture(String name, Vector lines){
		gesture gest = new gesture(name,lines,meshSize);
		gestures.add(gest);
		
		if(debug){
			System.out.println("---------------------------------------------");
			System.out.println("Added New Entry : " + name);
			System.out.print("Signature: ");
			Vector cells = gest.getCells();
			for(int i = 0; i < cells.size(); i++){
				System.out.print(((Integer)cells.elementAt(i)).intValue());
				System.out.print(", ");
			}
			System.out.println();
		}
		
		
		//Sort the entries
		Object gestures_sorted[] = gestures.toArray();
		// Arrays.sort on Object[] uses natural ordering, so gesture objects must be mutually
		// Comparable, or this throws ClassCastException.
		Arrays.sort(gestures_sorted);
		gestures = new Vector();
		for(int i = 0; i < gestures_sorted.length; i++)
			gestures.add(gestures_sorted[i]);
			
		// Always returns true; a name that is already present is added again as a separate entry.
		return true;
	}
	
	// This is the matching method that will take an input gesture (unknown) and
	// return the name of this gesture
	public String match(Vector lines){
		gesture input = new gesture("Input",lines,meshSize);
	
		Vector inputCells = input.getCells();
		
		double min = -1;
		String min_name = "";
		
		for(int i = 0; i < gestures.size(); i++){
			gesture current = (gesture)gestures.elementAt(i);
			if(debug)System.out.println("Matching " + current.getName());
			Vector dict = current.getCells();
			// The input's grid is rescaled to this template's first-cell width so that distances
			// between cells compare on one scale.
			Rectangle2D.Double inputRects[] = normalizeGrid(current.getRects(),input.getRects());
			// Perform Dynamic Programming Algorithm to match input gesture 
			// with each gesture in the set
			weights = new double[inputCells.size()+1][dict.size()+1];
			weights[0][0] = 0;
			for(int x = 1; x <= inputCells.size(); x++){
				weights[x][0] = weights[x-1][0] + gapScore1(inputCells.elementAt(x-1),current.getRects());
			}
			for(int y = 1; y <= dict.size(); y++){
				weights[0][y] = weights[0][y-1]+ gapScore2(dict.elementAt(y-1),current.getRects());
			}
		
			for(int a = 1; a <= inputCells.size(); a++){
				for(int b = 1; b <= dict.size(); b++){
					double value = weights[a-1][b] + gapScore2(dict.elementAt(b-1),current.getRects());
					// Each entry takes the cheapest of three moves: skip a template cell, skip an
					// input cell, or pair the two cells at matchScore. Example with gap width 10:
					// two cells whose corners lie (3,4) apart cost 25 to pair, so two gaps at 20
					// win; corners 1 apart cost 1, so pairing wins.
					if(value > weights[a][b-1] + gapScore1(inputCells.elementAt(a-1),inputRects))
						value = weights[a][b-1] + gapScore1(inputCells.elementAt(a-1),inputRects);
					if(value > weights[a-1][b-1] + matchScore((Integer)inputCells.elementAt(a-1),(Integer)dict.elementAt(b-1),inputRects,current.getRects()))
						value = weights[a-1][b-1] + matchScore((Integer)inputCells.elementAt(a-1),(Integer)dict.elementAt(b-1),inputRects,current.getRects());
					weights[a][b] = value;
				}
			}
		
			// -1 marks that no template has been scored yet. The strict < keeps the earlier
			// template on a tie, and with no templates the result is "".
			if(min == -1 || weights[inputCells.size()][dict.size()] < min){
				min = weights[inputCells.size()][dict.size()];
				min_name = current.getName();
			}
			if(debug)System.out.println("Value: " + weights[inputCells.size()][dict.size()]);
			if(debug)System.out.println("------------------------");
		}
		if(debug)System.out.println("***************************************");
		return min_name;
	}
	
	/**
	 * When both indices are 0 or more, the cost is the squared distance between the (x, y) corners
	 * of the two cells' rectangles; when either index is negative, the cost equals a gap, the
	 * width of the first input rectangle.
	 */
	private double matchScore(Integer c1, Integer c2,Rectangle2D.Double rects1[],Rectangle2D.Double rects2[]){
		int cell1 = c1.intValue();
		int cell2 = c2.intValue();
		if(cell1 >= 0 && cell2 >= 0){
			Rectangle2D.Double rect1 = rects1[cell1];
			Rectangle2D.Double rect2 = rects2[cell2];
			
			Point2D.Double r1 = new Point2D.Double(rect1.getX(),rect1.getY());
			double d = r1.distance(rect2.getX(),rect2.getY());
			return d*d;
		}
		return rects1[0].getWidth();
	}
	
	/**
	 * Every gap costs the width of the first rectangle, whatever the cell, or 0 for an empty
	 * array; gapScore2 computes the same thing.
	 */
	private double gapScore1(Object cell, Rectangle2D.Double rect[]){
		if(rect.length > 0){
			return rect[0].getWidth();
		}
		return 0;
	}
	private double gapScore2(Object cell, Rectangle2D.Double rect[]){
		if(rect.length > 0){
			return rect[0].getWidth();
		}
		return 0;
	}
	
	/**
	 * Multiplies every rectangle in change by goal's first width divided by change's first width.
	 * Example: widths 10 and 5 give a scale of 2, so (3,4,5,5) becomes (6,8,10,10). Both arrays
	 * need at least one element.
	 */
	private Rectangle2D.Double[] normalizeGrid(Rectangle2D.Double goal[],Rectangle2D.Double change[]){
		// Calculate Scale
		double goal_width = goal[0].getWidth();
		double change_width = change[0].getWidth();
		double scale = goal_width/change_width;
		
		// Change grid size 
		Rectangle2D.Double output[] = new Rectangle2D.Double[change.length];
		for(int i = 0; i < output.length; i++){
			output[i] = new Rectangle2D.Double(change[i].getX()*scale,change[i].getY()*scale,change[i].getWidth()*scale,change[i].getHeight()*scale);
		}
		
		return output;
	}
	
	/****************************************************************************************************************************
	*																															*
	*									Below methods are for use in saving and opening the gesture set.						*
	*																															*
	*****************************************************************************************************************************/
	
	public void openFile(File file){
		// Loaded templates are appended after those already held, and a failed parse adds nothing.
		GestureXML xml = new GestureXML(file);
		if(xml.parseXML()){
			Vector names = xml.getNames();
			Vector samples = xml.getSamples();
			for(int i = 0; i < names.size(); i++){
				String name = (String)names.elementAt(i);
				Vector sample = (Vector)samples.elementAt(i);
				gestures.add(new gesture(name,sample,meshSize));
			}
		}
	}
	/**
	 * Saves the templates in their current vector order, replacing the file's contents.
	 */
	public void writeToFile(File file){
		GestureXML xml = new GestureXML(file);
		Vector names = new Vector();
		Vector samples = new Vector();
		for(int i = 0; i < gestures.size(); i++){
			gesture g = (gesture)gestures.elementAt(i);
			names.add(g.getName());
			samples.add(g.getSample());
		}
		xml.generateXML(names,samples);
	}
	
	public Vector getNames(){
		Vector output = new Vector(); 
		for(int i = 0; i < gestures.size(); i++){
			gesture current = (gesture)gestures.elementAt(i);
			output.add(current.getName());
		}
		return output;
	}
	public Vector getSamples(){
		Vector output = new Vector();
		for(int i = 0; i < gestures.size(); i++){
			gesture current = (gesture)gestures.elementAt(i);
			output.add(current.getSample());
		}
		return output;
	}
	public Vector getRects(){
		Vector output = new Vector();
		for(int i = 0; i < gestures.size(); i++){
			gesture current = (gesture)gestures.elementAt(i);
			output.add(current.getRects());
		}
		return output;
	}
	/**
	 * Removes only the first exact, case-sensitive match; nameExists ignores case instead.
	 */
	public void removeEntry(String name){
		for(int i = 0; i < gestures.size(); i++){
			gesture current = (gesture)gestures.elementAt(i);
			if(current.getName().equals(name)){
				gestures.removeElementAt(i);
				break;
			}
		}
	}
	
	public boolean nameExists(String name){
		for(int i = 0; i < gestures.size(); i++){
			gesture current = (gesture)gestures.elementAt(i);
			if(current.getName().equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Clears only the templates held in memory; no file changes until writeToFile is called.
	 */
	public void newSet(){
		gestures = new Vector();
	}
	
	public static Gesture_Panel getPanel(Vector input){
		gesture ges = new gesture("",input,Constants.getMeshSize());
		// getCells is called before the panel is built, and its result is discarded.
		ges.getCells();
		
		return new Gesture_Panel(ges.getSample(),ges.getRects());
	}
	/**
	 * Manual test loop that loads a fixed file, then repeatedly spins until a GestureCreator
	 * reports done and adds the drawn stroke as "Test"; the loop never ends and never saves.
	 */
	public static void main(String argv[]){
		File f = new File("E:\\SeniorDesign\\Versions\\data\\test2");
		Recognizer rec = new Recognizer(f);
		while(true){
			GestureCreator gest = new GestureCreator(new JFrame(),"Name of Gesture");
			Vector input = new Vector();
			while(!gest.isDone()){}
			input = gest.getGesture();
			rec.addGesture("Test",input);
		}
	}
}
