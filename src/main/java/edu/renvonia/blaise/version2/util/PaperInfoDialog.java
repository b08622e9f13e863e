/*
 * Shows a paper's properties as a tree in a non-modal dialog centred over its parent frame, or
 * over the whole screen when there is no parent. The constructor only stores the paper and parent,
 * and it queues the widget building on the Swing event thread. There createAndShowGUI builds the
 * tree, lays out a scrolling tree above a Close button, sizes and places the window and shows it.
 * The main method loads a paper named on the command line and opens the dialog without a parent.
 */
package edu.renvonia.blaise.version2.util;

import edu.renvonia.blaise.version2.documents.BackendFileHandler;
import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A dialog that shows paper properties.
 */
public class PaperInfoDialog extends JDialog {
    /**
     * Read only by createAndShowGUI, which runs after the constructor has set this field.
     */
    private Blaise_Paper paper;
    private Frame parent;

    private static final int WIDTH = 300;
    private static final int HEIGHT = 400;

    /**
     * Creates a non-modal dialog containing a TreeView
     * to show the properties of the given paper.
     */
    public PaperInfoDialog(Frame parent, Blaise_Paper bp) {
        super(parent, "Paper Information", false);

        paper = bp;
        this.parent = parent;

        // The constructor returns before the dialog exists on screen, so callers do not call
        // setVisible themselves.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }

    private void createAndShowGUI() {
        JTree tree = BlaiseUtilities.getPaperTreeView(paper);

        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // The tree cell spans four columns and takes all extra width and most extra height,
        // filling it both ways.
        c.weightx = 1.0;
        c.gridx = 0; c.gridy = 0;
        c.gridwidth = 4;
        c.weighty = 0.7;
        c.fill = GridBagConstraints.BOTH;

        // the vertical scrollbar is always shown
        pane.add(new JScrollPane(tree,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
            c);

        JButton button = new JButton("Close");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        // Fresh constraints reset weight and fill, so the button keeps its preferred size in the
        // fourth column below the tree.
        c = new GridBagConstraints();
        c.gridx = 3; c.gridy = 1;
        pane.add(button, c);

        int pX, pY, pW, pH;  // find out the parent frame's bounds to set my bounds
        // A null parent, as main passes, centres the dialog over the whole screen instead.
        if (parent == null) {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            pX = 0; pY = 0; pW = screen.width; pH = screen.height;
        } else {
            pX = parent.getX();
            pY = parent.getY();
            pW = parent.getWidth();
            pH = parent.getHeight();
        }

        // center the window on the parent's bounds
        int myX = (pX + ((pW / 2) - (WIDTH / 2)));
        // For a parent at (100, 50) sized 800 by 600, the dialog goes to x = 100 + 400 - 150 = 350
        // and y = 50 + 300 - 200 = 150.
        int myY = (pY + ((pH / 2) - (HEIGHT / 2)));

        setSize(WIDTH, HEIGHT);
        setLocation(myX, myY);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    public static void main(String[] argv) {
        if (argv.length != 1) {
            System.out.println("Usage: java PaperInfoDialog [blaise paper]");
            return;
        }

        try {
            Blaise_Paper p=new Blaise_Paper();
            // If building or opening the file throws IOException, the exception is printed and no
            // dialog is shown.
            BlaiseFile bf = new BlaiseFile(p,new File(argv[0]),new BackendFileHandler());
            bf.openPaper();
            new PaperInfoDialog(null,p);
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
