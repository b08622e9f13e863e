/*
 * Keeps a comment view on the bottom layer, note icons above it and note frames above those, and
 * tracks every frame, the open frames and the selected icons. Adding a note adds its icon with
 * mouse handling (select, drag, open) and its frame, and maps the icon to the frame; removal
 * reverses each step. The open list changes only through the noteOpened and noteClosed callbacks.
 * Selecting an icon by mouse also calls deselectAll on the edit mode manager, and that path runs
 * only when the manager is non-null and in edit mode.
 */
package edu.renvonia.blaise.version2.util;

import edu.renvonia.blaise.version2.documents.Note;
import edu.renvonia.blaise.version2.documents.Note.NoteFrame;
import edu.renvonia.blaise.version2.documents.Note.NoteIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.event.MouseInputAdapter;

/**
*
* BlaiseLayeredCommentPane is responsible for the maintenance of <em>NoteIcon</em>s
* and <em>NoteFrame</em>s.  The component consists of a <em>BlaiseCommentView</em>
* placed on the <em>DEFAULT_LAYER</em> of the <em>JLayeredPane</em>,
* <em>NoteIcons</em> placed on the <em>PALETTE_LAYER</em> and <em>NoteFrames</em>
* placed on the <em>MODAL_LAYER</em>.
*
*/

public class BlaiseLayeredCommentPane
    extends JLayeredPane
    implements NoteControllerInterface
{
    /**
     * Size queries delegate to this view when it is set.
     */
    private BlaiseCommentView bcv;

    private Vector openFrames;    //all open Notes
    private Vector allFrames;     //all open AND closed Notes
    private Vector selectedIcons; //selected Notes

    /**
     * Its keys are the registered icons; selectAllIcons walks them, and double-click and removal
     * look frames up here.
     */
    private Hashtable icons2frames; //correlates Icons with Frames

    private EditModeManager emm;

    public BlaiseLayeredCommentPane(BlaiseCommentView bcv)
    {
	this(bcv, null);
    }

    public BlaiseLayeredCommentPane(BlaiseCommentView bcv, EditModeManager emm)
    {
	this.bcv = bcv;
	this.emm = emm;

	add(bcv, DEFAULT_LAYER, 0);
	openFrames = new Vector();
	allFrames = new Vector();
	selectedIcons = new Vector();
	icons2frames = new Hashtable();
    }

    /**
     * Besides returning the view's preferred size, this resizes the view to that size and prints
     * it.
     */
    public Dimension getPreferredSize()
    {
	if (bcv == null)
	    return super.getPreferredSize();

	Dimension size = bcv.getPreferredSize();

	System.out.println("getPreferredSize:" + size);
	bcv.setSize(size);
	return size;
    }

    public Dimension getMinimumSize()
    {
	if (bcv == null)
	    return super.getMinimumSize();
	else
	    return bcv.getMinimumSize();
    }

    public Dimension getMaximumSize()
    {
	if (bcv == null)
	    return super.getMaximumSize();
	else
	    return bcv.getMaximumSize();
    }

    public void setSize(Dimension d)
    {
	System.out.println("BLCP.setSize:" + d);
	super.setSize(d);
    }


    public void setSize(int width, int height)
    {
	System.out.println("BLCP.setSize:["
			   + width + ", "
			   + height + "]");
	super.setSize(width, height);
    }

    public void setBounds(Rectangle r)
    {
	System.out.println("BLCP.setBounds:" + r);
	super.setBounds(r);
    }

    public void setBounds(int x, int y, int width, int height)
    {
	System.out.println("BLCP.setBounds:["
			   + x + " "
			   + y + " "
			   + width + " "
			   + height + "]");
	// The view is given the same four numbers as this pane before the pane's own bounds are set.
	if (bcv != null)
	    bcv.setBounds(x, y, width, height);
	super.setBounds(x, y, width, height);
    }

    public BlaiseCommentView getBCV() { return bcv; }

    private void addNoteIcon(final NoteIcon icon)
    {
	add(icon, PALETTE_LAYER, 0);

	MouseInputAdapter noteMA =
	    new MouseInputAdapter()
	    {
		// Where the press landed inside the icon, so a drag keeps that point under the pointer.
		private int xoffset;
		private int yoffset;

		private void selectThis()
		{
		    deselectAllIcons();
		    emm.deselectAll();
		    selectedIcons.addElement(icon);
		    icon.select();
		}

		public void mouseClicked(MouseEvent event)
		{
		    // One click selects only in edit mode; two clicks show a hidden frame or raise a
		    // visible one; other counts do nothing.
		    int count = event.getClickCount();
		    if (count == 1)
		    {
			if (emm != null && emm.getEditMode())
			    selectThis();
		    }
		    else if (count == 2)
		    {
			NoteFrame f = null;
			f = (NoteFrame) icons2frames.get(icon);
			if (f.isVisible())
			    selectedAndToFront(f);
			else
			    f.show();
		    }
		}
		
		public void mousePressed(MouseEvent event)
		{
		    if (emm != null && emm.getEditMode())
		    {
			Point p = event.getPoint();
			xoffset = p.x;
			yoffset = p.y;
			
			selectThis();
		    }
		}
		
		
		public void mouseDragged(MouseEvent event)
		{
		    if (emm != null && emm.getEditMode())
		    {
			Point p = event.getPoint();
			// Example: icon at (100,50), pressed at (5,3), dragged to (12,8) in icon coordinates
			// gives a new location of (107,55).
			p.translate(icon.getX() - xoffset, icon.getY() - yoffset);
			icon.setLocation(p);
		    }
		}
	    };
	// One adapter serves both listeners so the offsets saved on press are the ones used on drag.
	icon.addMouseListener(noteMA);
	icon.addMouseMotionListener(noteMA);
    }

    private void addFrameIcon(final NoteFrame f)
    {
	add(f, MODAL_LAYER, 0);
    }

    public void addNoteToPane(NoteFrame f, NoteIcon icon)
    {
	System.out.println("Adding note to pane...");
	addNoteIcon(icon);
	addFrameIcon(f);
	allFrames.addElement(f);
	// Without this mapping, double-click and removeSelectedNotes could not find the icon's frame.
	icons2frames.put(icon, f);
	revalidate();
	System.out.println("icon:" + icon);
    }

    public void removeNoteFromPane(NoteFrame f, NoteIcon icon)
    {
	remove(icon);
	remove(f);
	allFrames.removeElement(f);
	openFrames.removeElement(f);

	icons2frames.remove(icon);
    }

    public void removeSelectedNotes()
    {
	NoteIcon icon = null;

	// removeNoteFromPane leaves the selection list alone, so each pass drops element 0 itself
	// until the list is empty.
	while (!selectedIcons.isEmpty())
	{
	    icon = (NoteIcon) selectedIcons.elementAt(0);
	    removeNoteFromPane((NoteFrame) icons2frames.get(icon), icon);
	    selectedIcons.removeElement(icon);
	}
    }

    public void closeAll()
    {
	// Removing through the iterator lets the frame leave the open list during the loop without
	// breaking the iteration.
	Iterator i = openFrames.iterator();
	NoteFrame f;
	while (i.hasNext())
	{
	    f = (NoteFrame) i.next();
	    f.hide();
	    i.remove();
	}
    }

    public void openAll()
    {
	// Shows every frame, closed ones included; the open list is updated only if the frames report
	// back through noteOpened.
	int size = allFrames.size();
	for (int i = 0; i < size; i++)
	    ((NoteFrame) allFrames.elementAt(i)).show();
    }

    public void selectAllIcons()
    {
	Enumeration e = icons2frames.keys();
	NoteIcon icon = null;

	while (e.hasMoreElements())
	{
	    icon = (NoteIcon) e.nextElement();
	    // The contains check keeps duplicates out, but select is still called on icons already
	    // selected.
	    if (!selectedIcons.contains(icon))
		selectedIcons.addElement(icon);
	    icon.select();
	}
    }

    public Vector getSelectedIconNotes()
    {
	Vector v = new Vector();
	int size = selectedIcons.size();
	for (int i = 0; i < size; i++)
	    v.addElement(((NoteIcon) selectedIcons.elementAt(i)).getParentNote());

	return v;
    }

    public void deselectAllIcons()
    {
	int size = selectedIcons.size();
	if (size > 0)
	{
	    for (int i = 0; i < size; i++)
		((NoteIcon) selectedIcons.elementAt(i)).deselect();
	    selectedIcons.clear();
	}
    }

    
    /**
     * Every other open frame is deselected first; if any call is vetoed, the remaining steps are
     * skipped and the veto is printed.
     */
    public void selectedAndToFront(NoteFrame caller)
    {
	try
	{
	    int size = openFrames.size();
	    NoteFrame f;
	    for (int i = 0; i < size; i++)
	    {
		f = (NoteFrame) openFrames.elementAt(i);
		if (f != caller)
		    f.setSelected(false);
	    }
	    caller.setSelected(true);
	    caller.toFront();
	}
	catch (PropertyVetoException pve)
	{
	    System.out.println(pve);
	}
    }

    public void noteOpened(NoteFrame caller)
    {
	openFrames.addElement(caller);
    }

    public void noteClosed(NoteFrame caller)
    {
	openFrames.remove(caller);
    }

    /**
     * Colours the parent notes of the selected icons, not the icons directly.
     */
    public void setSelectedNotesToColor(Color c)
    {
	Vector v = getSelectedIconNotes();

	int size = v.size();
	for (int i = 0; i < size; i++)
	    ((Note) v.elementAt(i)).setNoteColor(c);
    }
}
