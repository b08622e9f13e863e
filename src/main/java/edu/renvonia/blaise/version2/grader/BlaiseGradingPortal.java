/*
 * Main window of the grading portal, with "Paper Checkout" and "Grade Papers" tabs. main logs the
 * grader in, live when TransmissionHandler reports a connection and cached otherwise, then builds
 * the frame. The static loginType holds LIVE or CACHED and drives both the title and offerOnline.
 * A daemon OnlineCheckerThread polls TransmissionHandler.isOnline every 100 ms and stores the
 * result in isOnline. offerOnline combines that flag with loginType to decide whether an
 * online-only action may go ahead, and it can switch a cached session to live through a re-login.
 */
package edu.renvonia.blaise.version2.grader;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import edu.renvonia.blaise.version2.documents.DocumentOpener;
import edu.renvonia.blaise.version2.transmission.Course;
import edu.renvonia.blaise.version2.transmission.GraderLoginQuery;
import edu.renvonia.blaise.version2.transmission.TransmissionHandler;
import edu.renvonia.blaise.version2.transmission.WriterLoginQuery;
import edu.renvonia.blaise.version2.util.AboutDialog;
import edu.renvonia.blaise.version2.util.Constants;
import edu.renvonia.blaise.version2.util.LoginUtility;
import edu.renvonia.blaise.version2.util.MacInstall;
import edu.renvonia.blaise.version2.util.NewLoginUtility;
import edu.renvonia.blaise.version2.util.ProgressView;
import edu.renvonia.blaise.version2.util.SplashScreen;
import edu.renvonia.blaise.version2.util.WindowOpener;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class BlaiseGradingPortal extends JFrame
		implements ComponentListener {
	/**
	 * The two values loginType takes; the code only compares them with ==.
	 */
	public static final int CACHED = 626;
	public static final int LIVE   = 929;
	public static final int USER_TYPE = TransmissionHandler.GRADER_TYPE;

	/**
	 * Static so getLoginType works without an instance; main sets it before the portal is built,
	 * and offerOnline can later change CACHED to LIVE.
	 */
	private static int loginType = LIVE;

	private JTabbedPane tabbedPane;
	private CheckoutPane checkoutPane;
	private GradingPane gradingPane;
	private CourseAdministrationPane adminPane;

	private GraderInfo graderInfo;
	private String userID;

	private Application app;

	/**
	 * Holds the last status that OnlineCheckerThread passed to setIsOnline; it starts as online.
	 */
	private Boolean isOnline = Boolean.TRUE;
	private OnlineCheckerThread oct;

	/**
	 * Lower bounds that componentResized enforces on the frame.
	 */
	private static final int MIN_HEIGHT = 340;
	private static final int MIN_WIDTH = 620;

	/* Constructors */
	public BlaiseGradingPortal(GraderInfo graderInfo) {
		// On OS X, Apple's application hooks handle the system Quit and About items, and
		// double-buffering is turned off for the current repaint manager.
		if(Constants.isOSX()) {
			app = new Application();
			RepaintManager currentManager = RepaintManager.currentManager(null);

			currentManager.setDoubleBufferingEnabled(false);
			app.setEnabledPreferencesMenu(false);
			app.addApplicationListener(new ApplicationAdapter() {
				@Override
				public void handleQuit(ApplicationEvent e) {
					quitAction();
				}
				@Override
				public void handleAbout(ApplicationEvent e) {
					// Marking the event handled makes the portal's own AboutDialog replace the
					// default about box.
					e.setHandled(true);
					new AboutDialog(BlaiseGradingPortal.this, AboutDialog.PORTAL_TYPE);
				}
			});
		}
		this.graderInfo = graderInfo;
		userID = graderInfo.getGraderID();
		// The status checker starts before the GUI exists, so isOnline is updated from the first
		// moment.
		oct = new OnlineCheckerThread(this);
		oct.start();

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// eat it
		}

		// The panes are built later on the event thread, so the getters below return null until
		// createGUI has run.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createGUI();
				WindowOpener.open(BlaiseGradingPortal.this, "GradingPortal");
			}
		});

		this.addComponentListener(this);
	}

	/* Accessors */
	public CheckoutPane getCheckoutPane() {
		return checkoutPane;
	}

	public GradingPane getGradingPane() {
		return gradingPane;
	}

	public CourseAdministrationPane getAdminPane() {
		return adminPane;
	}

	public GraderInfo getGraderInfo() {
		return graderInfo;
	}

	public String getUserID() {
		return userID;
	}

	public static boolean isGrader() {
		return true;
	}

	/* Methods */
	void setTitle() {
		// In cached mode the title reads "Blaise Grading Portal --  Working Offline".
		StringBuffer title = new StringBuffer("Blaise Grading Portal");
		if(loginType == CACHED)
			title.append(" --  Working Offline");
		setTitle(title.toString());
	}

	public static class HelpAction extends AbstractAction {
		public static final String NAME = "help-action";
		private BlaiseGradingPortal bgp;
		private final BlaiseGradingPortal portal;

		/* Constructor */
		public HelpAction(BlaiseGradingPortal portal, BlaiseGradingPortal bgp) {
			super(NAME);
			this.portal = portal;
			this.bgp = bgp;
			putValue("ShortDescription", "Get help using the Blaise Grading Portal");
			putValue(ACTION_COMMAND_KEY, NAME);
		}

		/**
		 * The help path is relative, so it resolves against the working directory; if the document
		 * cannot be opened, the opener's error message is shown.
		 */
		public void actionPerformed(ActionEvent ae) {
			DocumentOpener docO = new DocumentOpener(new File("docs/gp/index.html"));
			if(!docO.open())
				JOptionPane.showMessageDialog(bgp, docO.getErrorMsg(), "Could not open help", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void createGUI() {
		setTitle();
		// Closing the window does nothing by itself; the listener routes it to quitAction instead.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				BlaiseGradingPortal.this.quitAction();
			}
		});

		tabbedPane = new JTabbedPane();
		checkoutPane = new CheckoutPane(this);
		tabbedPane.add("Paper Checkout", checkoutPane);
		gradingPane = new GradingPane(this);
		tabbedPane.add("Grade Papers", gradingPane);
		getContentPane().add(tabbedPane);

		// The platform's menu shortcut modifier; Help uses it together with Shift and the slash
		// key.
		int aKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		JMenuBar menuBar = new JMenuBar();
		// A File/Exit item is added only off OS X, where the application quit hook above handles
		// quitting.
		if(!Constants.isOSX()) {
			JMenu fileMenu = new JMenu("File");
			JMenuItem item = new JMenuItem("Exit");
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					quitAction();
				}
			});
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
			fileMenu.add(item);

			menuBar.add(fileMenu);
		}
		JMenu helpMenu = new JMenu("Help");

		JMenuItem item;
		item = new JMenuItem(new HelpAction(this, this));
		item.setText("Grading Portal Help");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, aKey | InputEvent.SHIFT_MASK));

		helpMenu.add(item);
		item = new JMenuItem("About");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AboutDialog(BlaiseGradingPortal.this, AboutDialog.PORTAL_TYPE);
			}
		});
		helpMenu.add(item);

		menuBar.add(helpMenu);

        setJMenuBar(menuBar);

		// The starting size of 650x500 is above both minimums.
		setSize(650, 500);
	}

	/**
	 * Raises any dimension below its minimum, e.g. a drag to 500x600 gives setSize(620, 600);
	 * setSize is called only when a change is needed.
	 */
	public void componentResized(ComponentEvent e) {
		int width = getWidth();
		int height = getHeight();
		boolean resize = false;
		if(width < MIN_WIDTH) {
			resize = true;
			width = MIN_WIDTH;
		}
		if(height < MIN_HEIGHT) {
			resize = true;
			height = MIN_HEIGHT;
		}
		if(resize)
			setSize(width, height);
	}

	public void componentMoved(ComponentEvent e) {}

	public void componentShown(ComponentEvent e) {}

	public void componentHidden(ComponentEvent e) {}

	/**
	 * Ends the JVM with status 0; the window close, File/Exit and the OS X quit hook all lead
	 * here.
	 */
	public void quitAction() {
		System.exit(0);
	}

	/**
	 * At most one progress view is kept; starting another closes the current one first.
	 */
	private ProgressView progView = null;
	private boolean cancelled;
	private boolean haveAnswer;

	void startProgView(String title, int timeSeconds, boolean isIndeterminate) {
		if(progView == null) {
			progView = new ProgressView(this, title, timeSeconds, isIndeterminate);
		}
		else {
			progView.done();
			progView = new ProgressView(this, title, timeSeconds, isIndeterminate);
		}
	}

	/**
	 * Shortcut for an indeterminate view with a time of 0.
	 */
	void startProgView(String title) {
		startProgView(title, 0, true);
	}

	void stopProgView() {
		if(progView != null) {
			progView.done();
			progView = null;
		}
	}

	boolean isOnline() {
		synchronized(isOnline) {
			return isOnline;
		}
	}

	synchronized void setIsOnline(boolean ol) {
		synchronized(isOnline) {
			isOnline = (ol ? Boolean.TRUE : Boolean.FALSE);
		}
	}

	/**
	 * Returns whether an online-only action may go ahead: online and LIVE gives true; online and
	 * CACHED asks to go online and needs a re-login; offline in either mode shows an error and
	 * gives false; any other loginType throws.
	 */
	public synchronized boolean offerOnline() {
		int oldLT;
		if(isOnline()) {
			if(loginType == LIVE)
				return true;
			if(loginType == CACHED) {
				// The dialog runs on the event thread while this thread polls haveAnswer every 100
				// ms, so the caller must not be the event thread, or the queued dialog could never
				// run and the loop would not end.
				haveAnswer = false;
				SwingUtilities.invokeLater(new Runnable() { public void run() {
					int answer = JOptionPane.showConfirmDialog(BlaiseGradingPortal.this, "The requested action requires you to be online.\nWould you like to go online now?", "Go Online", JOptionPane.YES_NO_CANCEL_OPTION);
					// Choosing No or Cancel, or closing the dialog, all count as declining.
					if(answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION)
						cancelled = true;
					else
						cancelled = false;
					haveAnswer = true;
				} });
				try {
					while(!haveAnswer) {
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {}

				if(cancelled)
					return false;
				// Reset before the login so that only the handler's doCancel, which also sets
				// done, can report a cancel.
				cancelled = false;
				PortalLoginHandler handler = new PortalLoginHandler(true, USER_TYPE) {
					public void doCancel() {
						cancelled = true;
						done = true;
					}
				}; // end of anon inner class
				new NewLoginUtility(this, "Blaise Grading Portal Login", "Please re-enter your username and password.", handler);
				GraderInfo info = handler.getGraderInfo(); // waits for the login or its cancel
				if(cancelled)
					return false;
				// The fresh login replaces the grader info, and the mode becomes LIVE before the
				// title is rebuilt.
				graderInfo = info;
				oldLT = loginType;
				loginType = LIVE;
				setTitle();

				// Listeners of "onlineStatus" get the old and new loginType, here CACHED then
				// LIVE.
				firePropertyChange("onlineStatus", oldLT, loginType);
				return true;
			}
			else {
				throw new IllegalStateException("loginType is neither LIVE nor CACHED");
			}
		}
		else {
			if(loginType == LIVE) {
				// The error dialog is queued and false is returned at once, without waiting for
				// the user.
				SwingUtilities.invokeLater(new Runnable() { public void run() {
					JOptionPane.showMessageDialog(BlaiseGradingPortal.this, "Cannot connect to Blaise servers.  Please check your connection and try again.", "Cannot Connect", JOptionPane.ERROR_MESSAGE);
				} });
				return false;
			}
			else {
				if(loginType == CACHED) {
					SwingUtilities.invokeLater(new Runnable() { public void run() {
						JOptionPane.showMessageDialog(BlaiseGradingPortal.this, "The requested action requires an internet connection.", "Cannot Find Connection", JOptionPane.ERROR_MESSAGE);
					} });
					return false;
				}
				else {
					throw new IllegalStateException("loginType is neither LIVE nor CACHED");
				}
			}
		}
	}

	public static int getLoginType() {
		return loginType;
	}

	/**
	 * The main method to start up the Grading Portal.  Logs in
	 * a user and passes on the info to the Portal.
	 */
	public static void main(String[] argv) {
		if(Constants.isOSX() && MacInstall.installNeeded())
			MacInstall.doMacInstall();
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e) {
			//eat it
		}
		GraderInfo info = null;
		// The live-or-cached choice is made once here; a live login uses the online handler, and
		// an offline start uses the cached handler.
		if(TransmissionHandler.isOnline()) {
			PortalLoginHandler plHandler = new PortalLoginHandler(true, USER_TYPE);
			new NewLoginUtility(null, "Blaise Grading Portal Login", "Users of the Blaise Grading Portal must login using their Blaise credentials.", plHandler);
			// loginType is set before the portal is built, so setTitle in createGUI shows the
			// right mode.
			loginType = LIVE;
			info = plHandler.getGraderInfo();
		}
		else {
			System.out.println("OFFLINE");
			PortalLoginHandler plHandler = new PortalLoginHandler(false, USER_TYPE);
			new NewLoginUtility(null, "Blaise Grading Portal Cached Login", "An internet connection could not be found.  In cached mode users can only grade papers already checked out.", plHandler);
				info = plHandler.getGraderInfo();
			loginType = CACHED;
		}
		// The splash closes once the constructor returns, while the GUI itself is still built
		// later on the event thread; any exception here is swallowed.
		try {
			String file = "gpsplash.jpg";
			SplashScreen screen = new SplashScreen(file);
			screen.setVisible(true);

			new BlaiseGradingPortal(info);
			screen.dispose();
		}
		catch(Exception e) {
			//eat it
		}
	}

	/**
	 * Repeats the login dialog until it succeeds: a cancel ends the JVM, a String result is shown
	 * as a failure and the dialog is shown again, and any other result is taken as a
	 * GraderLoginQuery.
	 */
	private static GraderInfo loginOnline() {
		boolean notIn = true;
		GraderLoginQuery glq = null;
		WriterLoginQuery wlq = null;
		while(notIn) {
			LoginUtility login = new LoginUtility(null, LoginUtility.GRADER);

			login.confirmLogin();
			Thread lThread = login.getLoginThread();

			try {
				// The login thread may not exist yet, so the loop polls every 100 ms, still
				// honoring a cancel, and then joins the thread once it appears.
				while(lThread == null) {
					if(login.getOutput() == LoginUtility.CANCEL_OPTION)
						System.exit(0);
					Thread.sleep(100);
					lThread = login.getLoginThread();
				}
				lThread.join();
			} catch (InterruptedException e) {}

			Object result = login.getOutput();
			login.dispose();

			if(result == LoginUtility.CANCEL_OPTION) {
				System.exit(0);
			}
			else {
				if(result instanceof String)
					JOptionPane.showMessageDialog(null, result, "Login Failure", JOptionPane.ERROR_MESSAGE);
				else {
					notIn = false;
					glq = (GraderLoginQuery) result;
				}
			}
		}
		// Copies the course Vector into a typed array for GraderInfo.
		Vector courses = glq.getCourses();
		Course[] ca = new Course[courses.size()];
		ca = (Course[]) courses.toArray(ca);
		return new GraderInfo(glq.getGrader(), ca);
	}

	/**
	 * A daemon thread, so it does not keep the JVM alive after the frame exits; stopThread ends
	 * the loop after the current sleep.
	 */
	private static class OnlineCheckerThread extends Thread {
		private boolean stop;
		private final BlaiseGradingPortal portal;

		public OnlineCheckerThread(BlaiseGradingPortal portal) {
			this.portal = portal;
			stop = false;
			setDaemon(true);
		}

		public void stopThread() {
			stop = true;
		}

		public void run() {
			boolean old, neww;
			while(!stop) {
				old = portal.isOnline();
				neww = TransmissionHandler.isOnline();
				// The portal is written only when the status changes, not on every poll.
				if(neww != old) {
					System.out.println("Online status changed to " + neww);
					portal.setIsOnline(neww);
				}
				try {
					sleep(100);
				} catch (InterruptedException e) {}
			}
		}

	}
}
