/*
 * Shows a modal, white 500x500 drawing dialog that records one mouse stroke as a Vector of Line2D
 * segments. Because the dialog is modal, the constructor returns only after the release handler
 * hides it. Callers then read isDone and getGesture, and getGesture disposes the dialog.
 */
package edu.renvonia.blaise.version2.recognizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class GestureCreator extends JDialog{
	JDialog thisDialog;
	Vector gesture;
	JPanel pane;
	boolean isDone = false;
	int current_x = 0;
	int current_y = 0;
	
	public GestureCreator(JFrame parent,String name){
		super(parent,name,true);
		thisDialog = this;
		pane = new JPanel();
		pane.setBackground(Color.WHITE);
		getContentPane().add(pane);
		
		pane.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent m){
				pane.requestFocus();
				// Each press starts a fresh Vector. Until the first press, gesture is null.
				gesture = new Vector();
				int x = m.getX();
				int y = m.getY();
				current_x = x;
				current_y = y;
			}
		});
		pane.addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseDragged(MouseEvent m){
				pane.requestFocus();
				int x = m.getX();
				int y = m.getY();
				Graphics2D g = (Graphics2D)pane.getGraphics();
				// Each segment runs from the previous event point to this one, so drags at (10,10)
				// then (14,12) add a line between those points.
				Line2D.Double line = new Line2D.Double(current_x,current_y,x,y);
				g.draw(line);
				gesture.add(line);
				current_x = x;
				current_y = y;
			}
		});
		pane.addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent m){
				isDone = true;
				thisDialog.setVisible(false);
			}
		});
		setSize(500,500);
		setResizable(false);
		// Blocks here until mouseReleased hides the dialog.
		setVisible(true);
	}
	public boolean isDone(){
		return isDone;
	}
	public Vector getGesture(){
		// Disposes the window, so call this after the dialog has closed.
		dispose();
		return gesture;
	}
}
