package edu.renvonia.blaise.version2.util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Creates a modeless dialog for "About" information.
 */

public class AboutDialog extends JDialog {

    // Constants for constructor type parameter: specifying which
    // Blaise version is requesting the information
    public static final int EDITOR_TYPE = -777;
    public static final int PORTAL_TYPE = -778;
    public static final int GRADER_TYPE = -779;
    
    // Pointer to parent frame responsible for the About dialog
    private JFrame parent;
    
    // Constant (EDITOR_TYPE, PORTAL_TYPE, etc.) that specifies type of version
    // requesting version information
    private int type;
    
    // Dimensions of dialog window
    private static final int WIDTH = 400;
    private static final int HEIGHT = 400;
    

    /**
     * Creates a new AboutDialog with input parent frame and type
     */
    public AboutDialog (JFrame parent, int type) {
        // Passing false makes the dialog modeless, so the parent frame stays usable while it is
        // open.
        super (parent, "About", false);
        this.parent = parent;
        this.type = type;
        
        System.out.println ("Creating AboutDialog...");
        
        // Building and showing happen later on the event dispatch thread, so the constructor
        // returns before any component exists or the window appears.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                System.out.println ("Running AboutDialog...");
                createAndShowGUI();
            }
        });
    }
    
    /**
     * Generic event dispatcher thread method to construct the
     * AboutDialog's GUI components
     */
    private void createAndShowGUI () {
    
        /* Set size and title */
        setSize (WIDTH, HEIGHT);
        setTitle ("About " + getClientName (type));
        
        /* Create main container */
        Container cont = getContentPane();
        cont.setLayout (new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        /* Create and add icon */
        JLabel icon = new JLabel (new ImageIcon
            (Constants.getIconPath() + "about.png"));
        c.weightx = 1;
        // REMAINDER ends the row after each component, so the icon and the scroll pane stack
        // vertically. The weighty values 0.3 and 0.7 split the extra height between them.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty = 0.3;
        cont.add (icon, c);
            
        /* Create and add editor pane with scroll pane */
        JEditorPane pane = new JEditorPane ("text/html", getAboutText());
        pane.setEditable (false);
        // Putting the caret at 0 keeps the scroll pane showing the start of the text.
        pane.setCaretPosition (0);
        c.weightx = 1;
        c.weighty = 0.7;
        // Fill is set only after the icon was added, so the icon keeps its natural size while the
        // scroll pane stretches.
        c.fill = GridBagConstraints.BOTH;
        JScrollPane scroll = new JScrollPane (pane);
        cont.add (scroll, c);
        
        /* Generate location frame for dialog */
        
        // Find location and size of parent frame
        int parentX, parentY, parentWidth, parentHeight;
        // With no parent, the dialog is centred on the whole screen, which is treated as a frame
        // at (0,0).
        if (parent == null) {       // if no parent frame for AboutDialog
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            parentX = 0;
            parentY = 0;
            parentWidth = screen.width;
            parentHeight = screen.height;
        } else {
            parentX = parent.getX();
            parentY = parent.getY();
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }
        // determine location of AboutDialog w.r.t. top-left screen coordinates
        int myX = parentX + parentWidth/2 - WIDTH/2;
        int myY = parentY + parentHeight/2 - HEIGHT/2;
        
        // Set dialog location
        setLocation (myX, myY);
        
        /* Set dialog properties and show window */
        setResizable (false);
        // Closing disposes the dialog, so a new AboutDialog is needed to show it again.
        setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
        setVisible (true);
        
    }
    
     /**
      * Returns formatted name of client application
      */
     private String getClientName (int type) {
        String out = "";
        
        // A type matching none of the constants yields no name, and the title is then just "About
        // ".
        switch (type) {
            case EDITOR_TYPE:
                out = "Blaise Editor";
                break;
                
            case PORTAL_TYPE:
                out = "Blaise Grading Portal";
                break;
                
            case GRADER_TYPE:
                out = "Blaise Grader";
                break;
        }
        
        return out;
     }
     
     /**
      * Returns version number of client application
      */
     private String getClientVersion () {
        // All three types report the same version string.
        String out = "";
        
        switch (type) {
            case EDITOR_TYPE:
                out = "2 (b5)";
                break;
                
            case PORTAL_TYPE:
                out = "2 (b5)";
                break;
                
            case GRADER_TYPE:
                out = "2 (b5)";
                break;
        }
        
        return out;
     }
     
    
    /**
     * Returns the HTML formatted text for version information
     */
    private String getAboutText () {
        StringBuffer text = new StringBuffer
            ("<html><body><table border=0 cellpadding=3>");
        
        // client version text
        text.append ("<tr><th colspan=2 align=left>Version:</th></tr>");
        text.append ("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;</td><td>" + 
            getClientName (type));
        text.append (" " + getClientVersion() + "</td></tr>");
        
        // java version text
        text.append ("<tr><th colspan=2 align=left><br>Java Version:</th></tr>");
        text.append ("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>");
        // This reports the JVM actually running the program.
        text.append ("<td>" + System.getProperty ("java.version") + "</td></tr>");
        
        // credits boxes
        text.append ("<tr><th colspan=2 align=left><br>Credits:</th></tr>");
        text.append ("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>");
        text.append("<td align=center>Author One, Author Two, " +
            "Author Three, Author Four, Author Five, Author Six, Author Seven</td>");
        
        text.append ("</table></body></html>");
        return text.toString();
    }

}
