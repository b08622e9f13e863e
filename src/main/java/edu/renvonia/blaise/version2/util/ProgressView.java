package edu.renvonia.blaise.version2.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A dialog that displays a progress bar.
 */
public class ProgressView extends JDialog {
    private JProgressBar progBar;
    private boolean isIndeterminate = false;
    private int timeSeconds;
    private volatile boolean threadStopped = false;
    private JFrame frame;

    private static final int WIDTH = 300;
    private static final int HEIGHT = 55;

    /**
     * Creates a non-modal dialog with the given title containing a progress bar.
     * @param frame A reference to the parent frame, used to place this window.
     * @param title The text of the dialog's title bar.
     * @param timeSeconds How long, in seconds, this process should run.
     * @param isIndeterminate If true, this progress bar should be indeterminate, which means
     *                        it will not move from 0 to 100 percent but will broadcast a scrolling
     *                        pattern interminably.
     */
    public ProgressView(JFrame frame, String title, int timeSeconds, boolean isIndeterminate) {
        super(frame, title, false);

        this.timeSeconds = timeSeconds;
        this.isIndeterminate = isIndeterminate;
        this.frame = frame;

        // The GUI, and so the progress thread, starts later on the event dispatch thread.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }

    /**
     * Method used to display the Progress View on screen.
     */
    private void createAndShowGUI() {
        setSize(WIDTH, HEIGHT);

        int pX, pY, pW, pH;  // find out the parent frame's bounds to set my bounds
        if (frame == null) {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            pX = 0; pY = 0; pW = screen.width; pH = screen.height;
        } else {
            pX = frame.getX();
            pY = frame.getY();
            pW = frame.getWidth();
            pH = frame.getHeight();
        }

        // center the window on the parent's bounds
        int myX = (pX + ((pW / 2) - (WIDTH / 2)));
        // Example: a frame at y=100 with height 600 gives 100 + 300 - 27 = 373, because 55 / 2
        // truncates to 27.
        int myY = (pY + ((pH / 2) - (HEIGHT / 2)));

        this.setLocation(myX, myY);
        // The user cannot close the dialog. Only done() removes it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        progBar = new JProgressBar(0,100);
        progBar.setIndeterminate(isIndeterminate);
        if (!isIndeterminate) progBar.setStringPainted(true);

        getContentPane().add(progBar, BorderLayout.CENTER);
        setVisible(true);

        // The progress thread starts only after the dialog is shown.
        showProgressThread();
    }

    /**
     * Used to close the ProgressView after the process has completed.  Call this method to terminate
     * the progress bar before the 'timeSeconds' elapses.
     */
    public void done() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // threadStopped is volatile, so the progress loop sees it. The loop checks it only
                // between sleeps, so it may run up to one more step after the dialog is gone.
                threadStopped = true;
                dispose();
            }
        });
    }

    /** Determines whether or not the ProgressView thread is running (if not, we are done) */
    public boolean isDone() {
        // This becomes true only through done(). Reaching 100 percent does not set it.
        return threadStopped;
    }

    /**
     * Starts a thread that advances the progress bar to simulate the execution of the process.
     */
    private void showProgressThread() {
        Thread thread = new Thread() {
            public void run() {
                showProgress();
            }
        };
        thread.start();
    }
    
    /**
     * Advances the progress bar in ten steps over 'timeSeconds', unless the progress bar is
     * indeterminate or has been stopped.
     */
    private void showProgress() {
        // An indeterminate bar animates by itself, so no thread work is needed.
        if (isIndeterminate) {
            return;
        }

        int timeMillis = 1000 * timeSeconds;
        // Example: timeSeconds 5 gives 5000 ms, then 500 ms per step, with ten steps of 10
        // reaching 100 after 5 s. A timeSeconds of 0 fills the bar at once. Values above 2147483
        // overflow the int product.
        int intervalMillis = timeMillis / 10;
        int counter = 0;

        while ((counter < 100) && (threadStopped == false)) {
            try {
                // An interrupted sleep still advances the bar one step.
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                /* nothing to do here */
            }
            counter+=10;
            progBar.setValue(counter);
            System.out.println("Progress: counter=" + counter);
        }
    }
}
