/*
 * Saves and loads a named set of gesture samples as a small XML file. generateXML turns a vector
 * of names and a parallel vector of Line2D.Double polylines into text with an inline DTD, then
 * overwrites the file. parseXML reads the file back with a DOM parser and fills the names and
 * gestures vectors that the getters return. Each sample is stored as a chain of points, and its
 * lines are rebuilt by joining consecutive points, while names and samples are paired only by
 * their position.
 */
package edu.renvonia.blaise.version2.recognizer;

import edu.renvonia.blaise.version2.util.Constants;

import java.awt.geom.Line2D;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GestureXML{
	private File file;
	/**
	 * generateXML sets names, and parseXML sets both vectors; until one of these runs they are
	 * null.
	 */
	private Vector names;
	private Vector gestures;
	
	public GestureXML(File file){
		this.file = file;
	}
	public Vector getNames(){
		return names;
	}
	public Vector getSamples(){
		return gestures;
	}
	/**
	 * The i-th name is paired with the i-th entry of gests, so gests needs at least as many
	 * entries as names; any extra entries are ignored.
	 */
	public void generateXML(Vector names, Vector gests){
		this.names = names;
		StringBuffer buffer = new StringBuffer();
		buffer.append("<!DOCTYPE GESTURE_FILE[" + Constants.getGestureDTD() + "]>\n");
		buffer.append("<GESTURE_FILE>\n");
	
		
		for(int i = 0; i < names.size(); i++){
			buffer.append("<GESTURE>\n");
			// Only names go through escape; sample text holds just numbers, commas and bars.
			buffer.append("     <name>" + escape((String)names.elementAt(i)) + "</name>\n");
			
			buffer.append("     <sample>" + generateLines((Vector)gests.elementAt(i)) + "</sample>\n");
			buffer.append("</GESTURE>\n");
		}
		buffer.append("</GESTURE_FILE>\n");
		writeToFile(file,buffer.toString());
	}
	// Escapes markup characters so a name cannot break the XML structure
	private String escape(String text){
		if(text == null)
			return null;
		// "&" must be replaced first, otherwise the "&" inside "&lt;" would become "&amp;lt;".
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}
	/**
	 * Writes the start point of each line and adds the end point only for the last one, so it
	 * assumes each line begins where the previous one ended. Example: (0,0)-(1,1),(1,1)-(2,2)
	 * gives "|0.0,0.0|1.0,1.0|2.0,2.0"; an empty vector gives "".
	 */
	private String generateLines(Vector lines){
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < lines.size(); i++){
			Line2D.Double line = (Line2D.Double)lines.elementAt(i);
			buffer.append("|" + line.getX1() + "," + line.getY1());
			if(i == lines.size()-1)
				buffer.append("|" + line.getX2() + "," + line.getY2());
		}
		return buffer.toString();
	}
	private void writeToFile(File file, String values){
		try{
			// The old file is deleted so that createNewFile can succeed; failures are only
			// printed, and generateXML returns normally either way.
			if(file.exists())
				file.delete();
			if(!file.createNewFile()){
				System.out.println("GestureXML -- Could not create save file");
			}else{
				FileWriter out = new FileWriter(file,false);
				try{
					out.write(values,0,values.length());
				}finally{
					out.close();
				}
			}
		}catch(IOException e){
			System.out.println("GestureXML -- IOException Found in writeToFile:" + e);
		}
	}
	public boolean parseXML() {
		// Fresh vectors mean results from an earlier call never linger; when this returns false
		// they are empty.
		names = new Vector();
		gestures = new Vector();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// The parser reads neither external entities nor an external DTD, only the file
			// itself.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			traverseTree(doc);
			return true;
		} catch (ParserConfigurationException e) {
			return false;
		} catch (SAXException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Walks the DOM depth first. At each GESTURE element it takes the text of the name and sample
	 * child elements, using "" when a child is empty and ignoring any other element. After the
	 * switch it still descends into the GESTURE's children, which add nothing unless one of them
	 * is a nested GESTURE.
	 */
	private void traverseTree(Node node){
		int type = node.getNodeType();
		
		switch(type){
			case Node.ELEMENT_NODE:
				if(node.getNodeName().equals("GESTURE")){
					NodeList childList = node.getChildNodes();
					for(int i = 0; i < childList.getLength(); i++){
						Node childNode = childList.item(i);
						if(childNode.getNodeType() == Node.ELEMENT_NODE){
							String name = childNode.getNodeName();
							String value;
							if(childNode.getFirstChild()!= null)
								value = childNode.getFirstChild().getNodeValue();
							else
								value = "";
							if(name.equals("name")){
								names.add(value);
							}else if(name.equals("sample")){
								gestures.add(generateVector(value));
							}
						}
					}
				}
			// The GESTURE case has no break and falls through to here.
			default:
				break;
		}
		for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			traverseTree(child);
	}
	
	/**
	 * Each "|" token is an "x,y" point: the first point only sets the start, and each later point
	 * adds a line from the point before it. Example: "|0,0|1,1|2,2" gives (0,0)-(1,1) and
	 * (1,1)-(2,2); a single point or "" gives an empty vector. A token without a comma throws
	 * NoSuchElementException, and a bad number throws NumberFormatException; parseXML catches
	 * neither.
	 */
	private Vector generateVector(String input){
		Vector lines = new Vector();
		
		StringTokenizer token = new StringTokenizer(input,"|");
		
		double x0 = -1;
		double y0 = -1;
		boolean first = true;
		while(token.hasMoreElements()){
			StringTokenizer coordinates = new StringTokenizer((String)token.nextElement(),",");
			if(first){//if here, first set of coordinates
				x0 = Double.parseDouble((String)coordinates.nextElement());
				y0 = Double.parseDouble((String)coordinates.nextElement());
				first = false;
			}else{
				double x1 = Double.parseDouble((String)coordinates.nextElement());
				double y1 = Double.parseDouble((String)coordinates.nextElement());
				lines.add(new Line2D.Double(x0,y0,x1,y1));
				x0 = x1;
				y0 = y1;
			}
		}
		
		return lines;
	}
	/**
	 * Round-trip demo that writes two gestures to a fixed path, parses the file back and prints
	 * each name with its lines.
	 */
	public static void main(String args[]){
		File f = new File("E:\\SeniorDesign\\Versions\\data\\test");
		Line2D.Double l1 = new Line2D.Double(0,0,1,1);
		Line2D.Double l2 = new Line2D.Double(1,1,2,2);
		Line2D.Double l3 = new Line2D.Double(2,2,3,3);
		Line2D.Double l4 = new Line2D.Double(3,3,4,4);
		Line2D.Double l5 = new Line2D.Double(4,4,5,5);
		Vector gestures = new Vector();
		Vector gest = new Vector();
		gest.add(l1);
		gest.add(l2);
		gest.add(l3);
		gest.add(l4);
		gest.add(l5);
		gestures.add(gest);
		
		Vector names = new Vector();
		names.add(new String("Circle"));
		
		Line2D.Double l6 = new Line2D.Double(0,0,1,1);
		Line2D.Double l7 = new Line2D.Double(1,1,2,2);
		Line2D.Double l8 = new Line2D.Double(2,2,3,3);
		Line2D.Double l9 = new Line2D.Double(3,3,4,4);
		Line2D.Double l10 = new Line2D.Double(4,4,5,5);
		Line2D.Double l11 = new Line2D.Double(5,5,10,10);
		gest = new Vector();
		gest.add(l6);
		gest.add(l7);
		gest.add(l8);
		gest.add(l9);
		gest.add(l10);
		gest.add(l11);
		gestures.add(gest);
		
		names.add(new String("Star"));
		
		GestureXML xml = new GestureXML(f);
		xml.generateXML(names,gestures);
		if(xml.parseXML()){
			Vector n = xml.getNames();
			Vector samples = xml.getSamples();
			for(int i = 0; i < n.size(); i++){
				System.out.println("____________________________________");
				System.out.println((String)n.elementAt(i));
				Vector lines = (Vector)samples.elementAt(i);
				for(int j = 0; j < lines.size(); j++){
					Line2D.Double l = (Line2D.Double)lines.elementAt(j);
					System.out.println((l.getX1() + "," + l.getY1() + " --> " + l.getX2() + "," + l.getY2()));
				}
			}
		}else
			System.out.println("Parsing Failed");
	}
}
