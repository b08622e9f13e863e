package edu.renvonia.blaise.version2.util;

import edu.renvonia.blaise.version2.documents.Scribble;
import edu.renvonia.blaise.version2.documents.ScribbleLine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Class to display HTML-marked up comments.
 */
public class BlaiseCommentView extends JTextPane implements DocumentListener {
    
    // Source of information
    BlaiseCommentViewInterface source;
    
    // Set to true if this is the original view
    public boolean isOriginal;
    
    // Special preferred width, -1 if unset
    public int specialWidth;
    
    // true if modified
    private boolean modified;
    
    public BlaiseCommentView (BlaiseCommentViewInterface source) {
        this.source = source;
        
        isOriginal = false;
        specialWidth = -1;
        
        try {
            HTMLEditorKit htmlKit = new HTMLEditorKit();
            StyleSheet ss = new StyleSheet();
            // Showing paragraphs as list items draws each comment paragraph with a bullet.
            ss.addRule ("body {font: 15pt Helvetica;}\np {display: list-item;}");
            htmlKit.setStyleSheet (ss);
            setEditorKit (htmlKit);
            // This keeps a charset meta tag in HTML read into this document from interrupting the
            // read.
            getDocument().putProperty ("IgnoreCharsetDirective", Boolean.TRUE);
            setEditable (false);
            // Reading empty input sets up the document through the kit before any real content
            // arrives.
            BufferedReader in = new BufferedReader (new StringReader (""));
            htmlKit.read (in, getDocument(), 0);
        } catch (Exception e) {
            System.out.println ("exception in BlaiseCommentView constructor");
        }
        setMargin (new Insets (15, 30, 15, 30));
        
        // Detaching the caret stops it from tracking this pane, in keeping with the pane being
        // read-only.
        getCaret().deinstall (this);
    }
    
    /**
     * The current size is set along with the preferred size, but getPreferredSize still
     * substitutes specialWidth when it is set.
     */
    public void setDimensions (int xAspect, int yAspect) {
        Dimension desired = new Dimension (xAspect, yAspect);
        setPreferredSize (desired);
        setSize (desired);
        revalidate();
    }
    
    /**
     * Returns special width if it's set
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // -1 is the only "unset" value, so any other width, including 0, replaces the computed
        // width. The height always comes from the superclass.
        if (specialWidth != -1) {
            size.width = specialWidth;
        }
        return size;
    }
    
    /**
     * Paints this object
     */
    public void paintComponent (Graphics g) {
        super.paintComponent (g);
        
        try {
            // Paint scribbles if asked
            Graphics2D g2d = (Graphics2D) g;        // create 2D graphics object
            g2d.setColor (java.awt.Color.BLACK);    // ensure proper drawing colour
            if (source.areScribblesVisible()) {
                Vector scribbles = source.getScribbles();
                for (int scribbleIndex = 0; scribbleIndex < scribbles.size(); scribbleIndex++) {
                    Scribble scrib = (Scribble)scribbles.elementAt (scribbleIndex);
                    // The offset is checked before calling modelToView, so scribbles whose text
                    // was removed are skipped rather than converted.
                    if (scrib.getOffset() > getDocument().getLength()) continue;   // its text is gone
                    Rectangle offsetRect = modelToView (scrib.getOffset());
                    
                    // fix its position on the screen using difference with offset
                    scrib.fixPosition (offsetRect.getX() +
                        scrib.getXDistanceFromOffset(), offsetRect.getY());
                    
                    g2d.setPaint (scrib.getColor());                    // set colour
                    g2d.setStroke (new BasicStroke (scrib.getWidth()));     // set width
                    
                    for (int lineIndex = 0; lineIndex < scrib.size();
                    lineIndex++) {
                        ScribbleLine line = scrib.getLine (lineIndex);      // get lines of scribble
                        g2d.draw (line);                                    // outline scribble
                    }
                }
                // Stroke and colour are reset so later drawing starts from the defaults.
                g2d.setStroke (new BasicStroke (1));        // reset stroke to default
                g2d.setColor (java.awt.Color.BLACK);        // reset drawing colour
            }
            // Paint corrections if asked
            if (source.areCorrectionsVisible()) {
                Vector corrections = source.getCorrections();
                for (int correctionIndex = 0; correctionIndex < corrections.size();
                    correctionIndex++) {
                
                    CorrectionSet correctionSet =
                        (CorrectionSet)corrections.elementAt (correctionIndex);
                    Vector starts = correctionSet.getStarts();
                    Vector ends = correctionSet.getEnds();
                
                    // set colour of this correction set
                    g2d.setPaint (correctionSet.getColor());
                
                    for (int rangeIndex = 0; rangeIndex < starts.size(); rangeIndex++) {
                        // Only the end offset is checked against the document length before both
                        // offsets are converted.
                        if (((Integer) ends.elementAt (rangeIndex)).intValue() > getDocument().getLength()) continue;
                        // compute rectange for JTextPane's range
                        Rectangle startRect = modelToView (
                            ((Integer) starts.elementAt (rangeIndex)).intValue());
                        Rectangle endRect = modelToView (
                            ((Integer) ends.elementAt (rangeIndex)).intValue());
                        Rectangle2D.Double rangeRect = new Rectangle2D.Double();
                        // The width runs from the start x to the end x plus 1, so an empty range
                        // still shows as a 1-pixel line. For example, x 40 to 90 gives 51. The
                        // height is that of the start line only.
                        rangeRect.setRect (startRect.getX(), startRect.getY(),
                            endRect.getX() - startRect.getX() + 1, startRect.getHeight());
                        
                        g2d.draw(rangeRect);        // outline rectangle
                    }
                }
                g2d.setStroke (new BasicStroke (1.0F));     // reset stroke to normal
                g2d.setColor (Color.BLACK);                 // reset drawing colour
            }
            //  Get selected scribble from source
            Scribble selected = source.getSelected();
            if (selected != null) {
                Rectangle2D.Double selectedRect = selected.getRect();
                g2d.setPaint (Color.BLACK);
                
                // Draw frame around selected note
                g2d.draw (selectedRect);
                g2d.setPaint (Color.BLUE);
                g2d.setStroke (new BasicStroke (selected.getWidth()));
                for (int lineIndex = 0; lineIndex < selected.size(); lineIndex++) {
                    ScribbleLine line = selected.getLine (lineIndex);
                    g2d.draw (line);
                }
            }
        } catch (BadLocationException ex) {}
    }

    /**
     * Returns true if there is no text in this view
     */
    public boolean isEmpty() {
        Document doc = getDocument();
        int length = doc.getLength();
        return (length == 0);
    }
    
    /**
     * Returns true if view has been modified
     */
    public boolean isModified() {
        return modified;
    }
    
    /**
     * Changes modified status
     */
    public void setModified (boolean value) {
        if (Constants.isOSX() && (value != modified)) {
        }
        modified = value;
    }
    
    /**
     * Marks the view modified when a change occurs
     */
    public void changedUpdate (DocumentEvent e) {
        // Every document event marks the view modified. The flag clears only through
        // setModified(false), and these methods run only once the view is registered as a listener
        // on a document.
        setModified (true);
    }

    /**
     * Marks the view modified when an insertion occurs
     */    
    public void insertUpdate (DocumentEvent e) {
        setModified (true);
    }
    
    /**
     * Marks the view modified when a removal occurs
     */    
    public void removeUpdate (DocumentEvent e) {
        setModified (true);
    }
}
