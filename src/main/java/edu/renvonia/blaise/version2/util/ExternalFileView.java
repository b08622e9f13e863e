package edu.renvonia.blaise.version2.util;

import edu.renvonia.blaise.version2.documents.DocumentOpener;
import edu.renvonia.blaise.version2.documents.ExternalFileContainer;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Allows a JTextPane to display information about an ExternalFileContainer.
 * Works by putting a simple HTML page into the JTextPane with a hyperlink to
 * the external file located via the ExternalFileContainer passed into install().
 * When the hyperlink is clicked the system tries to open the external document
 * and shows an error dialog if that fails.
 *
 * Call uninstall() before using this with a different JTextPane/ExternalFileContainer
 * combination (e.g. a different BlaiseDraft). you're responsible for calling uninstall (sorry).
 */
public class ExternalFileView implements HyperlinkListener {
	private JTextPane view = null;
	private ExternalFileContainer efc = null;
	private Component parent = null;

	public ExternalFileView(Component parent) {
		this.parent = parent;
	}

	public void install(JTextPane view, ExternalFileContainer efc) {
		if ((this.view == null) && (this.efc == null)) {
			this.view = view;
			this.efc = efc;

			view.addHyperlinkListener(this);

			// The link uses the file:// protocol, so the external body link
			// is expected to be an absolute path.
			view.setText("<html>" +
							 "<body><p></p>"+
							 "<p>This draft is an external document. Click on the link to view the document <a href=\"file://" +
							 efc.getExternalBodyLink() + "\">" +
							 efc.getExternalBodyFilename() +"</a>.</p>" +
							 "</body></html>");
		} else {
			throw new IllegalStateException("ExternalFileView can only be used on one JTextPane/ExternalFileContainer combination at a time.");
		}
	}

	public void uninstall() {
		if (view != null) {
			view.removeHyperlinkListener(this);
			view = null;      
		}
		efc = null;
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Handle Hyperlink Events
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			// Attempt to open document
			DocumentOpener opener = new DocumentOpener(efc.getExternalBodyLink());
			if (!opener.open()) {
				JOptionPane.showMessageDialog(parent, "An Error Occurred that prevented " +
						"Blaise from opening the external document.\n" +
						"("+opener.getErrorMsg()+")", "Cannot Open Document",
						JOptionPane.ERROR_MESSAGE);
			}
		}		
	}
}
