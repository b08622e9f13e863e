package edu.renvonia.blaise.version2.grader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 *	<p> The base of the panes shown in the tabs of the <code>BlaiseGradingPortal</code>.
 *	 A pane has a header on top, an upper and a lower panel in the centre and
 *	 a row of buttons at the bottom.
 *	<p> The parts are asked for, in that order, when the pane is first added to
 *	 a shown window, so that the subclasses have set their own fields by then.
 *	 Changes of the portal's login type ("onlineStatus") are passed on to
 *	 <code>onlineStatusChange</code>.
 *  @see CheckoutPane
 *  @see GradingPane
 */
public abstract class AbstractPortalPane extends JPanel
{
	/** Whether the parts have been laid out yet */
	private boolean built;
	//--------------------------------------------------------------------------

	public AbstractPortalPane(BlaiseGradingPortal portal) {
		super( new BorderLayout() );
		built = false;
		portal.addPropertyChangeListener( "onlineStatus", new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent e) {
				SwingUtilities.invokeLater( new Runnable() { public void run() {
					onlineStatusChange( ((Integer)e.getNewValue()).intValue() );
				}} );
			}
		});
	}
	//--------------------------------------------------------------------------

	/** Lays out the parts the first time the pane is made displayable */
	public void addNotify() {
		if( !built ) {
			built = true;
			add( getHeader(), BorderLayout.NORTH );

			JPanel center = new JPanel( new BorderLayout() );
			center.add( getUpperPanel(), BorderLayout.NORTH );
			center.add( getLowerPanel(), BorderLayout.CENTER );
			add( center, BorderLayout.CENTER );

			JPanel buttons = new JPanel( new FlowLayout(FlowLayout.RIGHT) );
			AbstractButton[] bottom = getBottomButtons();
			for( int i=0; i<bottom.length; i++ )
				buttons.add( bottom[i] );
			add( buttons, BorderLayout.SOUTH );
		}
		super.addNotify();
	}
	//--------------------------------------------------------------------------

	/** Called when the portal's login type changes to <code>loginType</code> */
	protected abstract void onlineStatusChange(int loginType);

	/** Returns the message to be placed at the top of the pane */
	protected abstract JLabel getHeader();

	/** Returns a component to be placed at the top of the centre */
	protected abstract Component getUpperPanel();

	/** Returns a component to be placed in the centre of the pane */
	protected abstract Component getLowerPanel();

	/** Returns the buttons placed in a row at the bottom */
	protected abstract AbstractButton[] getBottomButtons();
}
