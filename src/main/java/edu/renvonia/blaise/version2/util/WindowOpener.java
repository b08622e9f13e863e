package edu.renvonia.blaise.version2.util;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Opens the windows of Blaise where they were the last time.
 * The bounds of each window are kept under its key in
 * Constants.getWindowOpenerFile() ("x,y,width,height").
 */
public class WindowOpener {

	/**
	 * Shows the window with the bounds saved under key (or in the middle
	 * of the screen the first time) and saves them whenever it is moved
	 * or resized.
	 */
	public static void open( final Window window, final String key ) {
		String bounds = load().getProperty( key );
		if( bounds != null ) {
			StringTokenizer tok = new StringTokenizer( bounds, "," );
			try {
				window.setBounds( Integer.parseInt( tok.nextToken() ), Integer.parseInt( tok.nextToken() ),
					Integer.parseInt( tok.nextToken() ), Integer.parseInt( tok.nextToken() ) );
			}
			catch( NumberFormatException | NoSuchElementException e ) {
				// a broken entry: open as the first time
				bounds = null;
			}
		}
		if( bounds == null )
			window.setLocationRelativeTo( null );

		window.addComponentListener( new ComponentAdapter() {
			public void componentMoved( ComponentEvent e ) {
				save( key, window.getBounds() );
			}
			public void componentResized( ComponentEvent e ) {
				save( key, window.getBounds() );
			}
		});
		window.setVisible( true );
	}

	private static Properties load() {
		Properties props = new Properties();
		try {
			FileInputStream in = new FileInputStream( Constants.getWindowOpenerFile() );
			props.load( in );
			in.close();
		}
		catch( IOException e ) {
			// no bounds saved yet
		}
		return props;
	}

	private static void save( String key, Rectangle r ) {
		Properties props = load();
		props.setProperty( key, r.x + "," + r.y + "," + r.width + "," + r.height );
		try {
			File file = new File( Constants.getWindowOpenerFile() );
			if( file.getParentFile() != null )
				file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream( file );
			props.store( out, "Blaise window bounds" );
			out.close();
		}
		catch( IOException e ) {
			System.out.println( "Could not save window bounds: " + e );
		}
	}
}
