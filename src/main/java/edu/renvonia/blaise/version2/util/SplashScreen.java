package edu.renvonia.blaise.version2.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * A window without frame that shows a splash image in the middle of the
 * screen while a program starts.  It stays up at least Constants.getDelay()
 * milliseconds, even if it is disposed of before.
 */
public class SplashScreen extends JWindow {
	private long created;

	/**
	 * @param imageFile the name of the image in the icon folder
	 */
	public SplashScreen( String imageFile ) {
		created = System.currentTimeMillis();
		ImageIcon image = new ImageIcon( Constants.getIconPath() + imageFile );
		getContentPane().add( new JLabel( image ) );
		if( image.getIconWidth() > 0 )
			pack();
		else
			setSize( 400, 300 );
		setLocationRelativeTo( null );
	}

	public void dispose() {
		int left = (int)(created + Constants.getDelay() - System.currentTimeMillis());
		if( left <= 0 ) {
			super.dispose();
			return;
		}
		Timer timer = new Timer( left, new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				SplashScreen.super.dispose();
			}
		});
		timer.setRepeats( false );
		timer.start();
	}
}
