/*
 * Opens a grader window: the constructor sets the system look and feel, builds a BlaiseSplitPane
 * in grader mode around the paper from the PortalToGraderInterface, and copies that interface's
 * paper file to the pane's save file. main shows a splash screen and opens a grader with
 * onlyGrader true, on a new Blaise_Paper. It uses a stub interface whose status callbacks do
 * nothing and whose file and grader info are null.
 */
package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.util.BlaiseSplitPane;
import edu.renvonia.blaise.version2.util.SplashScreen;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class Blaise_Document_Grader extends JFrame {

	public Blaise_Document_Grader( PortalToGraderInterface pti ) {
		// onlyGrader defaults to false here.
		this(pti, false);
	}
	public Blaise_Document_Grader( PortalToGraderInterface pti, boolean onlyGrader ) {
		super();

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// eat it
		}

		BlaiseSplitPane pane = new BlaiseSplitPane(BlaiseSplitPane.GRADER, pti.getPaper(), onlyGrader, pti);
		pane.saveFile = pti.getPaperFile();

	}

	public static void main(String[] argv) {
		try {
			String file = "gradersplash.jpg";
			SplashScreen screen = new SplashScreen(file);
			screen.setVisible(true);
			
			new Blaise_Document_Grader(new PortalToGraderInterface() {
				private Blaise_Paper paper = new Blaise_Paper();
				public Blaise_Paper getPaper() {
					return paper;
				}
				public File getPaperFile() { return null; }
				public void setStatusWorking(String paperID) {}
				public void setStatusGraded(String paperID) {}
				public void setStatusUngraded(String paperID) {}
				public void done(String paperID) {}
				public GraderInfo getGraderInfo() { return null; }
			}, true);
			screen.dispose();
		}
		catch(Exception e) {
			//eat it
		}
	}

}
