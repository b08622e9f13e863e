/*
 * Supplies the course administration screen's parts to its portal superclass: a fixed header
 * label, empty upper and lower panels and no bottom buttons.
 */
package edu.renvonia.blaise.version2.grader;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CourseAdministrationPane extends AbstractPortalPane {
    private BlaiseGradingPortal parent;

    public CourseAdministrationPane(BlaiseGradingPortal parent) {
        super(parent);
        this.parent = parent;
    }

    /**
     * Login status changes leave this pane as it is.
     */
    protected void onlineStatusChange(int loginType) {

    }

    protected JLabel getHeader() {
        return (new JLabel("Course Administration"));
    }

    protected Component getUpperPanel() {
        return (new JPanel());
    }

    protected Component getLowerPanel() {
        return (new JPanel());
    }

    /**
     * Returns a zero-length array, so the pane shows no bottom buttons.
     */
    protected AbstractButton[] getBottomButtons() {
        return (new AbstractButton[0]);
    }
}
