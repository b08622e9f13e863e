/*
 * Shows a modal login dialog that hands the actual login to a LoginHandler and reflects its
 * progress. The constructor queues building and showing the widgets on the Swing event thread, and
 * Login is enabled only while both fields hold text. Pressing Login locks the inputs, calls
 * doLogin, and starts a Swing timer that polls getLoginStatus every 100 ms. UNKNOWN keeps waiting,
 * FAILURE unlocks the fields and shows the handler's message, and SUCCESS disposes the dialog. The
 * Cancel button and closing the window both end in doCancel on the handler.
 */
package edu.renvonia.blaise.version2.util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NewLoginUtility extends JDialog implements ActionListener, 
								DocumentListener {
	private LoginHandler handler;
	private Frame parent;
	private String title;
	private String message;
	private JTextField userField;
	private JPasswordField passField;
	private JLabel statusL;
	private JButton loginButton;
	private JButton cancelButton;
	private JProgressBar progBar;
	
	/**
	 * Replaced by a new 100 ms timer on each Login press, and stopped once the handler reports
	 * FAILURE or SUCCESS.
	 */
	private Timer statusTimer;

	private static final int HEIGHT = 190;
	private static final int WIDTH = 320;
	private static final int NUM_COLS = 16;
	private static final String LOGIN = "Login";
	private static final String CANCEL = "Cancel";
	
	/**
	 * Track whether each field holds text; the Login button follows the pair.
	 */
	private boolean pUseful = false;
	private boolean uUseful = false;
	
	public NewLoginUtility(Frame parent, String title, String message, LoginHandler handler) {
		super(parent, title, true);
		this.parent = parent;
		this.title = title;
		this.message = message;
		this.handler = handler;
		
		// Building is deferred to the event thread, so the components are null until it runs.
		SwingUtilities.invokeLater(
		    new Runnable() {
				public void run() {
				    createAndShowGUI();
				}
		    });
	}
	
	private void createAndShowGUI() {
		Container container = getContentPane();
		container.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		// The message is wrapped in HTML so the label can wrap long text; any markup inside it is
		// rendered too.
		JLabel messageLabel = new JLabel("<html><p>" + message + "</p></html>");
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.PAGE_START;
		c.weightx = 0.95;
		c.weighty = 0.6;
		c.gridwidth = GridBagConstraints.REMAINDER;
		container.add(messageLabel, c);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0.4;
		c.weighty = 0.0;
		container.add(new JLabel("Username:", SwingConstants.RIGHT), c);
		userField = new JTextField(NUM_COLS);
		Dimension prefSize = userField.getPreferredSize();
		userField.setMinimumSize(prefSize);
		userField.setMaximumSize(prefSize);
		userField.requestFocus();
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.6;
		container.add(userField, c);
		userField.getDocument().addDocumentListener(this);
		
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 0.4;
		container.add(new JLabel("Password:", SwingConstants.RIGHT), c);
		passField = new JPasswordField();
		passField.setMinimumSize(prefSize);
		passField.setPreferredSize(prefSize);
		passField.setMaximumSize(prefSize);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.6;
		container.add(passField, c);
		passField.getDocument().addDocumentListener(this);
		
		// A single space keeps the status row at its height before any status is set; the font is
		// two points smaller, so 12 becomes 10.
		statusL = new JLabel(" ");
		Font f = statusL.getFont();
		f = f.deriveFont(f.getSize2D()-2f);
		statusL.setFont(f);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0.3;
		container.add(statusL, c);
		
		
		cancelButton = new JButton(CANCEL);
		cancelButton.addActionListener(this);
		cancelButton.setFocusable(false);
		c.anchor = GridBagConstraints.LINE_END;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 0.;
		c.weightx = 0.4;
		c.gridwidth = GridBagConstraints.RELATIVE;
		container.add(cancelButton, c);
		
		loginButton = new JButton(LOGIN);
		loginButton.addActionListener(this);
		loginButton.setEnabled(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		container.add(loginButton, c);
		
		progBar = new JProgressBar();
		progBar.setStringPainted(false);
		c.anchor = GridBagConstraints.PAGE_END;
		c.weighty = 0.;
		c.weightx = 0.6;
		c.fill = GridBagConstraints.HORIZONTAL;
		container.add(progBar, c);
		
		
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
		
		// Centers the dialog on the parent or, with no parent, on the screen; on a 1280 by 800
		// screen it lands at 640 - 160 = 480, 400 - 95 = 305.
		int myX = pX + pW/2 - WIDTH/2;
		int myY = pY + pH/2 - HEIGHT/2;
		
		setLocation(myX, myY);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window counts as a cancel and reaches the handler just as the Cancel
				// button does.
				handler.doCancel();
			}
		});
		getRootPane().setDefaultButton(loginButton);
		// The dialog is modal, so this call returns only once the dialog is hidden or disposed,
		// while Swing keeps dispatching events.
		setVisible(true);
	}
	
	/**
	 * Insertions only set the flags and removeUpdate only clears them; each then sets the Login
	 * button from both flags.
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
		
	private void setStatus(String text) {
		statusL.setText("<html><p> " + text + "</p></html>");
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(CANCEL)) {
			setVisible(false);
			handler.doCancel();
			return;
		}
		
		//disable components, initiate timer
		userField.setEnabled(false);
		// With the inputs locked, the values passed to doLogin cannot change and Login cannot be
		// pressed again while the handler works.
		passField.setEnabled(false);
		loginButton.setEnabled(false);
		setStatus("Logging in...");
		progBar.setIndeterminate(true);
		
		handler.doLogin(userField.getText(), new String(passField.getPassword()));
		//ActionListener defn
		ActionListener taskPerformer = new ActionListener() {
			// Timer callbacks run on the event thread, so the components can be updated here
			// directly.
			public void actionPerformed(ActionEvent evt) {
				int status = handler.getLoginStatus();
				// no result yet; keep polling
				if (status == LoginHandler.UNKNOWN)
					return;
				
				// login failed: re-enable input and show the handler's message
				if (status == LoginHandler.FAILURE) {
					progBar.setIndeterminate(false);
					userField.setEnabled(true);
	    			passField.setEnabled(true);
	    			// Clearing the password fires removeUpdate, which resets pUseful and keeps
	    			// Login disabled until a new password is typed.
	    			passField.setText("");
	    			passField.requestFocus();
					setStatus(handler.getMessage());
					statusTimer.stop();
				} else if (status == LoginHandler.SUCCESS){
					setStatus("Login successful");
					statusTimer.stop();
					// dispose does not fire windowClosing, so a successful login closes the dialog
					// without calling doCancel.
					dispose();
				}
			}
        };

        statusTimer = new Timer(100, taskPerformer);
        statusTimer.start();
	}
}
