package edu.renvonia.blaise.version2.documents;

import edu.renvonia.blaise.version2.util.Constants;
import edu.renvonia.blaise.version2.util.NoteControllerInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.text.JTextComponent;

/* the note object that stores all the crucial stuff.  It has an inner frame for display and a
 * iconPanel for a placemarker.  It can save its state in case the frame goes away or is removed from the pane.
 * 
 *  The NoteFrame and NoteIcon should run off the same data as the Note, so a Note-change
 *  also changes the NoteFrame or NoteIcon, and vice-versa.
 */
public class Note
{
  /**
   * myFrame and myIcon are set and cleared together. While they are set, the getters read the live
   * components; otherwise they read the fields below.
   */
  private NoteFrame myFrame = null;		// some of these will be null if out of display mode
  private NoteIcon myIcon= null;
  private NoteControllerInterface controller;
  
  private String nID;
  private  Point iconPoint;
  private Color nColor;
  private String text;
  private boolean open;

  private String title;
  private Rectangle frameRectangle;

  /*
   * minimum constructor.  Generates default title, rectangle and empty text.
   * Also displays note, open and editable.
   */
  public Note(NoteControllerInterface controller, String nID, Point iconPoint, Color nColor, boolean open)
  {
    // Example: nID "3" at (10, 20) gets the title "Note 3" and the frame Rectangle(10, 20, 200,
    // 200), with empty text.
    this(nID, iconPoint, nColor, 
        "Note " + nID, 
         new Rectangle(iconPoint.x, iconPoint.y, 200, 200),
        "", true);
   System.out.println("New note at " + iconPoint);
   display(controller, true);
  }


  /*
   * full constructor.  Displays the note as non-editable.
   */
  public Note(NoteControllerInterface controller, String nID, Point iconPoint, Color nColor,
      String title, Rectangle frameRectangle, String text, boolean open)
  {
    this(nID, iconPoint, nColor, title, frameRectangle, text, open);
    display(controller, false);
  }


/*
 * local constructor.  Doesn't display anything
 */
  public Note(String nID, Point iconPoint,
      Color nColor, String title, Rectangle frameRectangle, String text, boolean open)  
  {
    this.nID         = nID;
    this.iconPoint   = iconPoint;
    this.nColor      = nColor;
    
    this.title          = title;
    this.frameRectangle = frameRectangle;
    
    this.text = text;
    this.open = open;
  }

  

  
  public class NoteFrame extends JInternalFrame implements InternalFrameListener
  {
    private JTextArea text = null;
    private Note parentNote;

    NoteFrame(Note parentNote, String title, String initialText, Color color, boolean editable)
    {
      super(title, true, true, false, false);
      
      this.parentNote = parentNote;
      
      text = new JTextArea(initialText);
      text.setEditable(editable);
      text.setBackground(color);

      getContentPane().add(new JScrollPane(text));
      addInternalFrameListener(this);		// who's in charge of frame management!
    }
  
    private JTextComponent getTextComponent()
    {
     return text;
    }
  
    public void setOpen(boolean o) {
      if (o) show(); 
      else hide();
    }
    
    
    public Note getParentNote() {
      return parentNote;
    }
    
    
    /*
     * (non-Javadoc)
     * @see javax.swing.event.InternalFrameListener#internalFrameActivated(javax.swing.event.InternalFrameEvent)
     */
    public void internalFrameActivated(InternalFrameEvent e)
    {
      // controller is the outer Note's field. It is set by display() before any frame exists, so
      // events always see it.
      controller.selectedAndToFront(this);				// hilite the associated noteIcon, bring any other notes to the front
    }

    /*
     *  just updates the open status
     *  (non-Javadoc)
     * @see javax.swing.event.InternalFrameListener#internalFrameClosed(javax.swing.event.InternalFrameEvent)
     */
    public void internalFrameClosed(InternalFrameEvent e)
    {
      controller.noteClosed(this);
    }

    public void internalFrameClosing(InternalFrameEvent e)
    { //Invoked when a internal frame is in the process of being closed. The close operation can be overridden at this point.

    }

    /*
     * deselects soon after deactivation
     * (non-Javadoc)
     * @see javax.swing.event.InternalFrameListener#internalFrameDeactivated(javax.swing.event.InternalFrameEvent)
     */
    public void internalFrameDeactivated(InternalFrameEvent e)
    {
      try {
        setSelected(false);		// no longer selected!
      }
      catch (PropertyVetoException pve) {
        System.out.println(pve);
      }
    }


    public void internalFrameDeiconified(InternalFrameEvent e)
    { //Invoked when a internal frame is de-iconified.

    }

    public void internalFrameIconified(InternalFrameEvent e)
    { //Invoked when a internal frame is iconified.

    }

    /*  just updates the open status
    * (non-Javadoc)
    * @see javax.swing.event.InternalFrameListener#internalFrameOpened(javax.swing.event.InternalFrameEvent)
    */
   public void internalFrameOpened(InternalFrameEvent e)
   {
     controller.noteOpened(this);
   }


  }
  
  
  public class NoteIcon extends JPanel
  {
    private Note parentNote;
    private ImageIcon icon;
    private String nID;
    private boolean noBorder = true;
    
    
    private NoteIcon(Note parentNote, String nID)
    {
      super(null); 
      icon = new ImageIcon(Constants.getIconPath()+"note1.png");

      System.out.println("ImageIcon:"+icon);
      System.out.println("size:"+icon.getIconWidth()+" "+icon.getIconHeight());
      
      JLabel label = new JLabel(icon);
      int width = icon.getIconWidth();
      int height = icon.getIconHeight();
      label.setBounds(0,0,width,height);
      add(label);      
      
      System.out.println("NoteIcon:"+this);
      // iconPoint is the outer Note's field, so it must be set before display() creates the icon.
      setBounds(iconPoint.x, iconPoint.y, width, height);
      this.nID = nID;
      
      this.parentNote = parentNote;
    }
    
    public boolean containsMousePoint(Point p)
    {
      // Converts a point in the pane's coordinates into the panel's own. For example, an icon at
      // (100, 50) tests the point (110, 60) as (10, 10).
      return super.contains(p.x - getX(), p.y - getY()); 
    }
    
    public void select()
    {
      // This guard avoids building a new border on every repeated select.
      if (noBorder) {
        noBorder = false;
        setBorder(BorderFactory.createLineBorder(Color.black));
      }
    }
    
    public void deselect()
    {
      noBorder = true;
      setBorder(null);
    }

    public Note getParentNote()
    {
      return parentNote;
    }    
    
  }
  
    
 // creates the icon and frame and adds them to the controller's pane
  public void display(NoteControllerInterface controller, boolean editable)
  {
    this.controller = controller;

    myIcon = new NoteIcon(this, nID);
    myIcon.setLocation(iconPoint);
    
    myFrame = new NoteFrame(this, title, text, nColor, editable);
    myFrame.setBounds(frameRectangle);
    myFrame.setMaximumSize(new Dimension(400, 400));
    // Closing only hides the frame, so isOpen() reads false and setOpen(true) can show the same
    // frame again.
    myFrame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
    controller.addNoteToPane(myFrame, myIcon);
    if (open)
      myFrame.show();
  }
 
  
  public void remove()
  {
    // controller is null both before display() and after remove().
    if (controller == null)		// not displayed, nothing to take down
      return;
    // The frame is not disposed here; store() does that before calling remove().
    controller.removeNoteFromPane(myFrame, myIcon);
    myIcon.removeAll();
    myIcon = null;
    myFrame = null;
    controller = null;
  }
  
  
  public void store()
  {
    // first store the important data then it's safe to remove/dispose the noteframe and noteicon
    nColor = getNoteColor();
    iconPoint = getIconPoint();
    
    title = getTitle();
    frameRectangle = getFrameRectangle();
    text=getText();
    
    open = isOpen();
    
    myFrame.dispose();
    remove();
  }
  
  
  public Color getNoteColor()
  {
    if (myFrame == null) return nColor;
    return myFrame.getTextComponent().getBackground();
  }
  
  
  public void setNoteColor(Color c)
  {
    // Unlike the other setters, this one updates the field even in display mode.
    nColor = c;		// setting the local variable explicitly
    if (myFrame != null)
      myFrame.getTextComponent().setBackground(c);
      
  }
  
  public String getNoteID()
  {
    return nID;		// don't interact with nID here
  }
  
  public Point getIconPoint()
  {
    // myFrame serves as the display-mode marker for the icon too, since both are set together.
    if (myFrame == null) return iconPoint;
    
    return myIcon.getLocation(null);
  }
  
  public void setIconPoint(Point ip)
  {
    if (myFrame == null) {
      iconPoint = ip;
    } else {
      myIcon.setLocation(ip);
    }
  }
  
  
  public String getTitle()
  {
    if (myFrame == null) return title;
    
    return myFrame.getTitle();
  }
  
  public Rectangle getFrameRectangle()
  {
    if (myFrame == null) return frameRectangle;
    // A new Rectangle is returned, so changing it does not move the frame.
    return new Rectangle(myFrame.getX(), myFrame.getY(), myFrame.getWidth(), myFrame.getHeight());
  }
  
  public String getText()
  {
    if (myFrame == null) return text;
    
    return myFrame.getTextComponent().getText();
  }
  
  public void setText(String t)
  { 
    if (myFrame == null) text = t;
    else myFrame.getTextComponent().setText(t);
  }
  
  /*
   * open means that the frame is presently open, closed means the frame is presently closed
   */
  public boolean isOpen()
  {
    if (myFrame == null) return open;
    
    return myFrame.isVisible();
  }
  
  public void setOpen(boolean o)
  {
    // In display mode the frame's visibility holds the open state, and the field is left alone.
    if (myFrame == null) 
      open = o;
    else 	// in display mode
      myFrame.setOpen(o);		// its internal state will change with this, then set
  }
  
  public String toString()
  {
    return "[Note "+getNoteID()+": "+getText()+"]";  
  }
}
