package edu.renvonia.blaise.version2.grader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 *
 * <p>Title: colorSwatch.java</p>
 * <p>Description: The square area which the user can click on
 * to activate a specific color. A single click activates that square. A 
 * double click lets the user choose a new color for the square.</p>
 *
 */
class colorSwatch extends JPanel implements MouseListener
{
    Color color;
    boolean active;
    
    /**Reference back to the BlaiseGradingPane object which contains this
      * colorSwatch*/
    BlaiseGradingPane parent;
    
    public colorSwatch(Color color, boolean active, BlaiseGradingPane parent)
    {  
        addMouseListener(this);
        this.setLayout( new BorderLayout() );
        this.color = color;
        this.parent = parent;
        setPreferredSize(new Dimension(30,30));
        setMinimumSize(new Dimension(30,30));
        setMaximumSize(new Dimension(30,30));
        setSize(new Dimension(30,30));
        setActive(active);
    }
    
    public void setActive(boolean active){
        this.active = active;
        if(active)
            this.setBorder(new LineBorder(Color.BLACK, 3));
        else
            this.setBorder(new LineBorder(Color.lightGray));
    }
    
    public void setColor(Color c)
    {
        color = c;
    }
    
    public Color getColor()
    {
        return color;
    }
    
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        this.setBackground(color);
    }
	
	public void mouseClicked(MouseEvent m){}
	public void mouseEntered(MouseEvent m){}
	
	public void mousePressed(MouseEvent m)
	{
		if(m.getClickCount() >= 2)
		{parent.getNewColor(this);}
		
		parent.deactivateSwatches();
		parent.setActive(this);
		this.setActive(true);
	}
	
	public void mouseReleased(MouseEvent m){}
	public void mouseExited(MouseEvent m){}
}
