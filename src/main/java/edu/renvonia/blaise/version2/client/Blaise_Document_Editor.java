package edu.renvonia.blaise.version2.client;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.util.BlaiseSplitPane;
import edu.renvonia.blaise.version2.util.Constants;

import javax.swing.UIManager;

/**
 * Starts the writer's editor: a new paper from the template, the drafts
 * above and the editor below.
 */
public class Blaise_Document_Editor {

	public static void main(String[] argv) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// eat it
		}

		BlaiseSplitPane pane = new BlaiseSplitPane(BlaiseSplitPane.EDITOR, new Blaise_Paper());

		// The editor leaves About and Quit out of its menus on OSX
		if (Constants.isOSX())
			OSXHandler.install((BlaiseEditorPane) pane.getBottom());
	}

	/**
	 * Hands the application's About, Quit and open-file events to the editor.
	 * (A class of its own, so that only OSX needs the Apple classes.)
	 */
	static class OSXHandler extends ApplicationAdapter {
		private BlaiseEditorPane editor;

		static void install(BlaiseEditorPane editor) {
			Application app = new Application();
			app.setEnabledPreferencesMenu(false);
			app.addApplicationListener(new OSXHandler(editor));
		}

		OSXHandler(BlaiseEditorPane editor) {
			this.editor = editor;
		}

		public void handleQuit(ApplicationEvent e) {
			editor.quitAction();
		}

		public void handleAbout(ApplicationEvent e) {
			e.setHandled(true);
			editor.aboutAction();
		}

		public void handleOpenFile(ApplicationEvent e) {
			editor.openAction(e.getFilename());
		}
	}
}
