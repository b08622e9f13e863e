/*
 * Lets the user pick a scribble line width from 1 to 15 and a color, showing the result in a
 * LinePreview as either control changes. Both the size combo box and the color chooser's selection
 * model call updateLine, which reads the current widget values and repaints the preview. Because
 * the dialog is modal, showing it blocks the caller until OK or Cancel hides it. The caller then
 * reads isAccepted, getLineWidth and getLineColor. OK copies the widget values into the fields and
 * sets the accepted flag, while Cancel and closing the window clear it.
 */
package edu.renvonia.blaise.version2.grader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FormatScribble extends JDialog {
    
	// Instance variables
	public Color color = Color.RED;
    public int width = 1;  
    /**
     * Accepted flag read by isAccepted; only accept sets it true, and cancel and a failed parse in
     * updateLine or accept set it false.
     */
    private boolean isValid = false;
       
    // Dialog components
    JComboBox sizeBox;
    JColorChooser chooser; 
    LinePreview preview;
  
    public FormatScribble(BlaiseGradingPane parent, int wid, Color col) {
    	
        // Passing true makes the dialog modal, so setVisible(true) does not return until accept or
        // cancel hides it.
        super(parent.parent, "Format Scribble", true);
        this.setSize(600, 500);
        this.setResizable(false);
        this.width = wid;
        this.color = col;

        // Closing the window goes through cancel, so the flag is cleared just as with the Cancel
        // button.
        this.addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e)
        	{ cancel(); } });
        
        Container c = this.getContentPane();

        c.setLayout(new BorderLayout());
        
        // First add the line specification panel
        this.sizeBox = new JComboBox();
        JPanel sizePanel = new JPanel();
        String[] sizes = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
        for (int i = 0; i < sizes.length; i++)
            this.sizeBox.addItem(sizes[i]);
        
        sizeBox.setEditable(false);
        // Item i holds the text of i + 1, so a width of 3 selects index 2, which shows "3"; the
        // wid passed in must lie in 1 to 15.
        sizeBox.setSelectedIndex(wid - 1);
        
        // Swing fires this for both the deselect and the select event of one change; each call
        // only redraws the preview.
        sizeBox.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent e) {
        	updateLine(); } });
        
        JLabel sizeLabel = new JLabel(" Size: "); 
        sizePanel.add(sizeLabel); sizePanel.add(sizeBox); c.add(sizePanel, BorderLayout.NORTH);
        
        // Now add the color chooser
        this.chooser = new JColorChooser(color);
        // An empty panel replaces the chooser's built-in swatch preview so the LinePreview below
        // is the only preview shown.
        this.chooser.setPreviewPanel(new JPanel()); // no preview panel
        this.chooser.getSelectionModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) { 
            	// The color field follows the chooser live, so getLineColor reflects the last
            	// picked color even if the dialog is later cancelled.
            	color = chooser.getColor(); updateLine(); 
            	
            }
        });
            
        // Now a panel of preview
        this.preview = new LinePreview(width, color);
        this.preview.setMinimumSize(new Dimension(50, 100));
        this.preview.setPreferredSize(new Dimension(50, 100)); 
          
        JPanel color_preview = new JPanel(new BorderLayout());
        color_preview.add(chooser, BorderLayout.CENTER);
        color_preview.add(preview, BorderLayout.SOUTH);
        
        c.add(color_preview, BorderLayout.CENTER);
         
	    JButton ok = new JButton("OK");
	    ok.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
	    	accept(); } });
	    
	    JButton cancel = new JButton("Cancel");
	    cancel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
	    	cancel(); } });
	    
	    JPanel buttonP = new JPanel(new FlowLayout());   
	    buttonP.add(ok); buttonP.add(cancel);
	    c.add(buttonP, BorderLayout.SOUTH);
}

    /**
     * Takes the width from the combo box text and the color straight from the chooser, so the
     * preview always matches the widgets rather than the width and color fields.
     */
    private void updateLine() {
    	
    	try {
    	
	        String w = (String)sizeBox.getSelectedItem();
	        
	        if (w.equals("0")) { this.preview.clear(); return; }
	        this.preview.setValues(Integer.parseInt(w), chooser.getColor());
	        this.preview.repaint();
	        
    	}
    	
    	catch(NumberFormatException e) {
    		
    		// Something went wrong with the values in the form, clear out,
    		// invalidate, and go home
    		this.preview.clear(); this.isValid = false;
    		
    	}
    	
    }
    
    final void cancel() { this.setVisible(false); this.isValid = false; }
    
    /**
     * Parses the chosen width text, e.g. "7" becomes 7, and copies the chooser's color into the
     * fields; the dialog is hidden whether or not parsing succeeds.
     */
    private void accept() {
    	
    	try {
    	
    		String w = (String)this.sizeBox.getSelectedItem();
    		if (w.equals("")) {} else { this.width = Integer.parseInt(w);
    		this.color = this.chooser.getColor(); this.isValid = true; }
    			
    	}
    	
    	catch (NumberFormatException e) { this.isValid = false; }
    		
    		
    	// Hide the dialog	
    	this.setVisible(false);
    	
    }
    
    public Color getLineColor() { return this.color; }
    public int getLineWidth() { return this.width; }
    
    public boolean isAccepted() { return this.isValid; }
}
