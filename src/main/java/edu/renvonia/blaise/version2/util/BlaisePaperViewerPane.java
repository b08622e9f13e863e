package edu.renvonia.blaise.version2.util;

import edu.renvonia.blaise.version2.documents.Blaise_Comment;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Scribble;
import edu.renvonia.blaise.version2.documents.ScribbleLine;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

/**
*
* BlaisePaperViewerPane is a panel to lay out the contents of a paper in a
* user-friendly format for the grader to view. Graphics features are added to display
* grader scribbles and corrections.
* <table border=1>
*
* <tr><td><font face="Courier New" size=2>public BlaisePaperViewerPane(Blaise_Draft draft)</font></td>
*     <td>Creates a BlaisePaperViewerPane with draft text and marks from the draft comments.</td>
* </tr>
* <tr><td><font face="Courier New" size=2>public void paint(Graphics g)</font></td>
*     <td>Paint the text with any additional marks (scribbles and corrections).</td>
* </tr>
*
* </table>
*
*/

public class BlaisePaperViewerPane  extends JPanel {

	/**
	 * One GradeSet per draft comment, in the same order as the comments.
	 */
	Vector grades;
	Vector draft_grades;
	JScrollPane scroll;
	JScrollBar bar;
	JTextPane text;
	boolean edit;
	BlaisePaperViewerPane thisSheet;




	public BlaisePaperViewerPane(Blaise_Draft draft) {
		setLayout(new BorderLayout());
		thisSheet = this;

		draft_grades = new Vector();
		grades = new Vector();

		// With no comments, grades stays empty and paint draws only the text.
		if(draft.hasComments()) {
			draft_grades = draft.getComments();
			for(int i = 0; i < draft_grades.size(); i++) {
	    	Blaise_Comment current = (Blaise_Comment) draft_grades.elementAt(i);
	    	GradeSet info = new GradeSet(current.getScribbles(), current.getCorrections());
	    	grades.addElement(info);
			}
		}

	    text = BlaiseJTextPane.createContent(draft.getBody());
	    // Removing the caret and turning off editing makes the pane display only.
	    text.getCaret().deinstall(text);
	    text.setEditable(false);
	    add(text, BorderLayout.CENTER);

	}

	public void paint(Graphics g) {
		super.paint(g);

		GradeSet at;

	  // draw the scribbles and correction boxes of every visible grade set
	  for(int i = 0; i < grades.size(); i++) {
		  at = (GradeSet) grades.elementAt(i);
	    if(at.isVisible()) {
	    	Vector scribs = at.getScribbles();
    		Vector correct = at.getCorrections();
	    Graphics2D g2 = (Graphics2D) text.getGraphics();
	    try {
		for (int j = 0; j < scribs.size(); j++)
		{
		    Scribble s = (Scribble) scribs.elementAt(j);

		    // A scribble is anchored to a document offset and repositioned on every paint, so it
		    // follows the text when it reflows.
		    Rectangle p = text.modelToView(s.getOffset());
		    s.fixPosition(p.getX()+s.getXDistanceFromOffset(), p.getY());

		    g2.setPaint(s.getColor());
		    g2.setStroke(new BasicStroke(s.getWidth()));

		    for (int k = 0; k < s.size(); k++)
		    {
			ScribbleLine line = s.getLine(k);
			g2.draw(line);
		    }
		}

		for (int j = 0; j < correct.size(); j++)
		{
		    CorrectionSet set = (CorrectionSet) correct.elementAt(j);
		    Vector starts = set.getStarts();
		    Vector ends = set.getEnds();

		    g2.setPaint(set.getColor());

		    for (int k = 0; k < starts.size(); k++)
		    {
			Rectangle Lp = text.modelToView(((Integer) starts.elementAt(k)).intValue());

			Rectangle Rp = text.modelToView(((Integer) ends.elementAt(k)).intValue());

			Rectangle2D.Double rangeRect = new Rectangle2D.Double();
			// Spans from the start x to the end x inclusive, at the start line's height. Example:
			// start x=40, end x=90 gives width 51.
			rangeRect.setRect(Lp.getX(),
				  Lp.getY(),
				  Rp.getX() - Lp.getX() + 1,
				  Lp.getHeight());

			g2.setStroke(new BasicStroke(1.0f));
			g2.draw(rangeRect);
		    }
		}
	    } catch (BadLocationException e) {
		System.out.println("DisplayPaper - BadNumberException: " + e);
	    }
	    // getGraphics returns a new context each call, so it is released here on every pass.
	    g2.dispose();
	    }//if at.visible
	  }//for grades

	}
}
