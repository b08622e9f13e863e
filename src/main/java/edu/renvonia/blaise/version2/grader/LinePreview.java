/*
 * Previews a line style in a panel: each paint draws a horizontal line at y = 50 from x 0 to 600
 * with the stored stroke width and color, or blanks the area when the width is zero.
 */
package edu.renvonia.blaise.version2.grader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.JPanel;

// A box to preview lines
class LinePreview extends JPanel {
	
	int width;
	Color color;
    
    public LinePreview(int w, Color c) {
        width = w; color = c;
    }
    
    /**
     * Only stores the values; the preview changes at the next repaint.
     */
    public void setValues(int w, Color c) { 
    	width = w; color = c; 
    }
    
    public void paintComponent(Graphics graphics) {
    	
        super.paintComponent(graphics);
        
        Graphics2D g = (Graphics2D)graphics;
        
        if (width != 0) {
        	
	        g.setPaint(color);
	        g.setStroke(new BasicStroke(width));
	        Line2D.Double line = new Line2D.Double(0, 50, 600, 50);
	        g.draw(line);
	        
        }
        
        else {
        	
        	g.clearRect(0, 0, 600, 600);
        	
        }
        
     } 
    
    public void clear() {
        this.setValues(0, Color.white); this.repaint();
        
    } 
}
