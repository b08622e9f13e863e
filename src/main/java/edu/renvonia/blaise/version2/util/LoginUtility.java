/*
 * Shows a modal dialog that collects a username and password and performs a writer or grader login
 * on a background thread. The constructor queues the widget setup on the Swing event thread, and
 * confirmLogin later queues showing the dialog. The Login button stays disabled until both fields
 * hold text. Pressing Login hides the dialog and starts loginThread. That thread builds a query of
 * the kind chosen by type, transmits it to the addresses from Constants, and stores the query or
 * its failure message in output. Because output is written on that thread, it is only settled once
 * that thread has finished; cancel sets it directly to CANCEL_OPTION.
 */
package edu.renvonia.blaise.version2.util;

import edu.renvonia.blaise.version2.transmission.GraderLoginQuery;
import edu.renvonia.blaise.version2.transmission.TransmissionHandler;
import edu.renvonia.blaise.version2.transmission.WriterLoginQuery;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LoginUtility extends JDialog implements ActionListener, DocumentListener {
	/**
	 * A value that may be passed into LoginUtility 
	 * to indicate a login is for a client
	 */
	public static final byte CLIENT = 1;
	/**
	 * A value that may be passed into LoginUtility 
	 * to indicate a login is for a grader
	 */
	public static final byte GRADER = 2;
	/**
	 * The String returned when the login is cancelled.
	 */
	public static final String CANCEL_OPTION = "cancelled";
	
	private static final int HEIGHT = 130;
	private static final int WIDTH = 320;
	private static final int NUM_COLS = 20;
	private static final String LOGIN = "login";
	private static final String CANCEL = "cancel";
	
	/**
	 * Whether each field currently holds text; the Login button is enabled only while both are
	 * true.
	 */
	private boolean pUseful = false;
	private boolean uUseful = false;
	private byte type;
	private JDialog thisDialog;
	private JFrame parent;
	private JTextField userField;
	private JPasswordField passField;
	private JButton loginButton;
	private JButton cancelButton;
	/**
	 * Stays null until there is an outcome: CANCEL_OPTION after cancel, the transmitted query
	 * object on success, or the query's message String on failure, so the cases differ by value
	 * and type.
	 */
	private Object output = null;
	/**
	 * Null until Login is pressed; each press replaces it with a new, already started thread.
	 */
	private Thread loginThread = null;
	
	private static final boolean debug = true;
	
	public LoginUtility(JFrame parent, byte type) {
		super(parent, "Authentication Required", true);
		this.type = type;
		this.parent = parent;
		thisDialog = this;
		
		// Widgets are built later on the event thread, so fields such as userField are still null
		// when the constructor returns.
		SwingUtilities.invokeLater(
		    new Runnable() {
				public void run() {
				    createGUI();
				}
		    });
	}
	
	private void createGUI() {
		Container container = getContentPane();
		container.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridy = 0;
		container.add(new JLabel("Username:", SwingConstants.RIGHT), c);
		userField = new JTextField(NUM_COLS);
		Dimension prefSize = userField.getPreferredSize();
		userField.setMinimumSize(prefSize);
		userField.requestFocus();
		c.gridx = 1;
		c.gridwidth = 2;
		container.add(userField, c);
		userField.getDocument().addDocumentListener(this);
		
		c.gridy = 1;
		c.gridx = 0;
		c.gridwidth = 1;
		container.add(new JLabel("Password:", SwingConstants.RIGHT), c);
		passField = new JPasswordField();
		passField.setMinimumSize(prefSize);
		passField.setPreferredSize(prefSize);
		c.gridx = 1;
		c.gridwidth = 2;
		container.add(passField, c);
		passField.getDocument().addDocumentListener(this);
		
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridx = 1;
		cancelButton = new JButton(CANCEL);
		cancelButton.addActionListener(this);
		cancelButton.setFocusable(false);
		container.add(cancelButton, c);
		c.gridx = 2;
		loginButton = new JButton(LOGIN);
		loginButton.addActionListener(this);
		loginButton.setEnabled(false);
		container.add(loginButton, c);
		
		setSize(WIDTH, HEIGHT);
		setResizable(false);
		
		int pX, pY, pW, pH;
		if (parent == null) {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			pX = 0;
			pY = 0;
			pW = screen.width;
			pH = screen.height;
		} else {
			pX = parent.getX();
			pY = parent.getY();
			pW = parent.getWidth();
			pH = parent.getHeight();
		}
		
		// Centers the dialog on the parent, or on the screen when there is none: a parent at (100,
		// 50) sized 800 by 600 gives 100 + 400 - 160 = 340 and 50 + 300 - 65 = 285.
		int myX = pX + pW/2 - WIDTH/2;
		int myY = pY + pH/2 - HEIGHT/2;
		
		setLocation(myX, myY);
		// Enter fires the Login button, but only while it is enabled.
		getRootPane().setDefaultButton(loginButton);
	}
	
	public Object getOutput() {
		return output;
	}
	
	/**
	 * Insertions can only make a field non-empty, so this method only sets flags and removeUpdate
	 * only clears them; both then set the button state from the pair.
	 */
	public void insertUpdate(DocumentEvent e) {
		if (userField.getText().length() > 0)
			uUseful = true;
		if (passField.getPassword().length > 0)
			pUseful = true;
		
		if (uUseful && pUseful)
			loginButton.setEnabled(true);
		else
			loginButton.setEnabled(false);
	}
	
	public void removeUpdate(DocumentEvent e) {
		if (userField.getText().length() == 0)
			uUseful = false;
		if (passField.getPassword().length == 0)
			pUseful = false;
		
		if (uUseful && pUseful)
			loginButton.setEnabled(true);
		else
			loginButton.setEnabled(false);
	}
	
	public void changedUpdate(DocumentEvent e) {}
	
	public void confirmLogin() {
		SwingUtilities.invokeLater(
			    new Runnable() {
					public void run() {
					    setVisible(true);
					}
			    });		
	}
	
	public Thread getLoginThread() {
		return loginThread;
	}
	
	/**
	 * The command is the button text, so any event other than the cancel button, including Enter
	 * on the default button, starts a login.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(CANCEL)) {
			output = CANCEL_OPTION;
			setVisible(false);
			return;
		} else {
			//do the login!
			final String user = userField.getText();
			// Both values are read before the dialog is hidden and are captured as final copies
			// for the thread.
			final String pass = new String(passField.getPassword());
			setVisible(false);
			loginThread = new Thread() {
				public void run() {
					// The finally block calls done on this view even when building or transmitting
					// the query throws.
					ProgressView progView = new ProgressView(parent, "Logging In...", 0, true);
					try {
						// A type other than CLIENT or GRADER transmits nothing and leaves output
						// as it was.
						if (type == CLIENT) {
							WriterLoginQuery temp = TransmissionHandler.getWriterLogin(user, pass, Constants.getUniversityID());
							// transmit reports success as a boolean; on failure only the message
							// goes to output, and the full text is printed while debug is set.
							if (temp.transmit(Constants.getGraderAddress(), Constants.getWriterAddress()))
								output = temp;
							else {
								output = temp.getMessage();
								if (debug)
									System.out.println("Transmission failure.  Full message: " + temp.getFullText());
							}
						} else if (type == GRADER) {
							GraderLoginQuery temp = TransmissionHandler.getGraderLogin(user, pass, Constants.getUniversityID());
							if (temp.transmit(Constants.getGraderAddress(), Constants.getWriterAddress()))
								output = temp;
							else {
								output = temp.getMessage();
								if (debug)
									System.out.println("Transmission failure.  Full message: " + temp.getFullText());
							}
						}
					} finally {
						progView.done();
					}
				}
			};
			loginThread.start();
		}	
	}
	
	/**
	 * Opens a client login dialog with no parent, so it is centered on the screen.
	 */
	public static void main(String[] argv) {
		LoginUtility lu = new LoginUtility(null, CLIENT);
		lu.confirmLogin();
	}

}
