package edu.renvonia.blaise.version2.util;

import edu.renvonia.blaise.version2.client.BlaiseEditorPane;
import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.documents.Blaise_XML;
import edu.renvonia.blaise.version2.documents.ClientFileHandler;
import edu.renvonia.blaise.version2.grader.BlaiseGradingPane;
import edu.renvonia.blaise.version2.grader.PortalToGraderInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 *
 * BlaiseSplitPane is the parent container of the Editor Pane, Grader Pane
 * and Portal.  It contains a Blaise grading pane, editor pane, or portal interface
 * in the bottom half and a viewer pane in the upper half
 *
 *
 * <table border=1>
 * <tr><td><font face="Courier New" size=2>public BlaiseSplitPane(byte type<BR>
 *				           Blaise_Paper paper,<BR>
 *					   boolean onlyGr)</font></td><td>The primary constructor, creates a
 *				       Blaise grading pane for viewing and grading a paper.  If onlyGr is
 *				       true, the panel is setup so it can run on its own Frame; otherwise
 *				       it is setup to run inside a portal Frame.</td></tr>
 * <tr><td><font face="Courier New" size=2>public void updateDraftsWindow</font></td>
 *     <td>Redraws the drafts list pane.</td>
 * </tr>
 * <tr><td><font face="Courier New" size=2>public boolean isSameDraft</font></td>
 *     <td>Returns true if the selected draft is the same as the one currently being viewed.</td>
 * </tr>
 * <tr><td><font face="Courier New" size=2>public void markDraft</font></td>
 *     <td>Flags the document to be graded and gets it ready for viewing and grading</td>
 * </tr>
 * <tr><td><font face="Courier New" size=2>public JPanel initializeStatusBar</font></td>
 *     <td>Creates the status bar shown at the bottom of the window</td>
 * </tr>
 * <tr><td><font face="Courier New" size=2>public void setStatus(String new_label)</font></td>
 *     <td>Used by the grading pane to set the status bar to a new message</td>
 * </tr>
 * <tr><td><font face="Courier New" size=2>public void done()</font></td>
 *     <td>Disposes this frame (or exits the program in standalone mode)</td>
 * </tr>
 * </table>
 *
 */

public class BlaiseSplitPane extends JFrame
{
	private BlaiseSplitPane thisFrame;
	private int my_minimum_width;

	public JSplitPane split;
	private JPanel bottom_pane;
	private JMenuBar jmenubar;
	private JLabel statusLabel;
	private JPanel statusPane;

	/**
	 * Enforced by the componentResized listener in the constructor.
	 */
	private static int MIN_EDITOR_WIDTH = 500;
	private static int MIN_GRADER_WIDTH = 500;

	public static final byte EDITOR = 0;
	public static final byte GRADER = 1;
	public static final byte VIEWER = 2;

	public Blaise_Paper document;
	public Blaise_Draft current_draft;
	public BlaiseDraftView draft_pane;
	public File saveFile;
	/**
	 * -1 means no draft is selected; markDraft acts only on values >= 0.
	 */
	public int selected_index = -1;
	public byte mode;
	public boolean standalone = false;  //true if running under its own Frame
	public String graderID = "";
	public String graderName = "";
	public String universityID = "";
	public PortalToGraderInterface PtGI = null;


	/**
	 * Constructor for an able split pane
	 * @param paper the paper to be graded
	 */
	public BlaiseSplitPane( byte type,
	                        Blaise_Paper paper)
	{
		this( type, paper, false );
	}

	/**
	 * Constructor for an able split pane even if will be running as part of
	 * Portal.  PtGI is the interface between the splitpane and the calling
	 * application (the portal).
	 *
	 * @param paper the paper to be graded
	 * @param onlyGr whether or not it is only supposed to grade (true) or run as
	 *		 part of the portal (false)
	 */
	public BlaiseSplitPane( byte type,
	                        Blaise_Paper paper,
	                        boolean onlyGr,
	                        PortalToGraderInterface pti )
	{
		this(type, paper, onlyGr);
		PtGI = pti;
	}



	/**
	 * Constructor for an able split pane
	 * @param paper the paper to be graded
	 * @param onlyGr whether or not it is only supposed to grade (true) or run as
	 *		 part of the portal (false)
	 */
	public BlaiseSplitPane( byte type,
	                        Blaise_Paper paper,
	                        boolean onlyGr)
	{
		thisFrame = this;
		document = paper;
		standalone = onlyGr;

		setIconImage(new ImageIcon( Constants.getIconPath() + "icon.gif").getImage());
		mode = type;
		// The split is built in every mode but added only for EDITOR and GRADER. VIEWER shows
		// draft_pane alone and gets no menu bar.
		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		draft_pane = new BlaiseDraftView(this);
		bottom_pane = new JPanel();
		current_draft = null;
		// This 100 is the floor used by VIEWER.
		my_minimum_width = 100;

		if (type == EDITOR)
		{
			bottom_pane = new BlaiseEditorPane(this);
			my_minimum_width = MIN_EDITOR_WIDTH;
			jmenubar = ((BlaiseEditorPane)bottom_pane).getMenuBar();
		}
		else if (type == GRADER)
		{
			bottom_pane = new BlaiseGradingPane(this, standalone);
			my_minimum_width = MIN_GRADER_WIDTH;
			jmenubar = ((BlaiseGradingPane)bottom_pane).getMenuBar();
			getContentPane().add(initializeStatusBar(), BorderLayout.SOUTH);
			// A non-empty paper has drafts, none of which is chosen yet.
			if(!paper.isEmpty())
				setTitle("Blaise: No Draft Selected For Marking");
			else
				setTitle("Blaise: No Paper Selected For Marking");
		}

		setJMenuBar(jmenubar);
		addComponentListener(new ComponentAdapter()        //resizing threshold
		{
			public void componentResized(ComponentEvent event)
			{
				// Only the width is clamped; the height is kept as the user set it.
				if (thisFrame.getWidth() < my_minimum_width)
					thisFrame.setSize(my_minimum_width, thisFrame.getHeight());
			}
		});

		if (type == EDITOR || type == GRADER)
		{
			split.setTopComponent(draft_pane);
			split.setBottomComponent(bottom_pane);
			split.setOneTouchExpandable(true);
			getContentPane().add(split);
		}
		else
			getContentPane().add(draft_pane);

		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screen = kit.getScreenSize();
		int resolution = kit.getScreenResolution();
		int frameWidth = 600;

		// Lower screen DPI gives a wider frame: below 70 gives 800, 70 to 89 gives 700, otherwise
		// 600.
		if (resolution<90) frameWidth = 700;
		if (resolution<70) frameWidth = 800;
		// The height leaves 100 pixels of the screen free. Example: a 1024 screen gives 924.
		setSize( frameWidth, (int)(screen.getHeight()-100));
		if (split != null)
			split.setDividerLocation( screen.height / 2 - 150 );

		if (type == EDITOR)
		{
			BlaiseFile bf = new BlaiseFile(document, new File(Constants.getTemplate()), new ClientFileHandler());
			try
			{
				// A failed template load is only printed, and the editor still opens.
				bf.openPaper();
			}
			catch (java.io.IOException e)
			{
				System.out.println(e + " (template is: '" + Constants.getTemplate() + "')");
			}
		}

		WindowOpener.open(this, "BlaiseSplitPane");
	}


	/**
	 * updates the draft pane
	 */
	public void updateDraftsWindow()
	{
		draft_pane.updateView(selected_index);

		Dimension d = getSize();
		// Growing the height by one and restoring it forces the frame to lay out and repaint the
		// drafts list again.
		d.height++;
		setSize(d);
		d.height--;
		setSize(d);
	}


	/**
	 * used to check if the user has selected the same current draft
	 * @return whether the draft is the same one as is currently being marked
	 */
	public boolean isSameDraft()
	{
		int temp_selected_index = draft_pane.getSelectedDraftIndex();
		if (temp_selected_index == selected_index)
			return true;
		else
			return false;
	}


	/**
	 * this call tells the splitpane to show the draft (the user has made a selection)
	 *
	 */
	public void markDraft()
	{
		selected_index = draft_pane.getSelectedDraftIndex();
		if (selected_index >= 0)
		{
			Blaise_Draft selected_draft = document.getDraft(selected_index);
			// The bottom pane is rebuilt only when a different draft is picked; reselecting the
			// current draft does nothing.
			if ((current_draft == null) || (!selected_draft.equals(current_draft)))
			{
				// current_draft and the drafts view are updated before the new grading pane is
				// built from this frame.
				current_draft = selected_draft;
				updateDraftsWindow();
				split.remove(bottom_pane);
				bottom_pane = new BlaiseGradingPane(this);
				getContentPane().remove(jmenubar);
				jmenubar = ((BlaiseGradingPane)bottom_pane).getMenuBar();
				setJMenuBar(jmenubar);
				split.setBottomComponent(bottom_pane);
				split.setDividerLocation(getHeight()/2);
				split.validate();
				setTitle("Blaise: " + current_draft.getTitle());
				validate();
			}
		}
	}

	/**
	 * this call tells the split pane to revert to the no draft selected bottom pane
	 *
	 */
	public void noActiveDraft()
	{
		current_draft = null;
		split.remove(bottom_pane);
		bottom_pane = new BlaiseGradingPane(this);
		split.setBottomComponent(bottom_pane);
		// With no draft, the divider sits at a third of the height instead of a half.
		split.setDividerLocation(getHeight()/3);
		split.validate();
		// Reset before updateDraftsWindow so the drafts view shows no selection.
		selected_index = -1;
		updateDraftsWindow();
		setTitle("No Draft Selected For Marking");
		validate();
	}

	public JPanel initializeStatusBar()
	{
		statusLabel = new JLabel("  No Draft Selected For Marking");
		statusPane = new JPanel( new BorderLayout() );
		statusPane.setSize( getSize() );
		statusPane.add( statusLabel, BorderLayout.WEST );
		statusPane.setBorder( BorderFactory.createEtchedBorder() );
		return statusPane;
	}

	public void setStatus( String new_label )
	{
		// statusLabel exists only in GRADER mode, where the constructor calls initializeStatusBar.
		statusLabel.setText( new_label );
		validate();
	}


	public void done()
	{
		// Standalone mode ends the whole JVM; under the portal only this frame closes.
		if ( standalone )
			System.exit(0);
		else
			dispose();
	}


	public JPanel getBottom()
	{
		return bottom_pane;
	}

	public byte getMode()
	{
		return mode;
	}



	/**
	 * For testing
	 *
	 * creates an instance of this grading split pane
	 */
	public static void main( String [] argv)
	{
		Blaise_XML xml = new Blaise_XML();
		Vector papers;

		papers = xml.parse("D:\\Blaise\\data\\blaise_grade.kjm");
		// Opens the first parsed paper in grader mode.
		new BlaiseSplitPane(GRADER, (Blaise_Paper)papers.elementAt(0));
	}

}
