/*
 * Modal dialog that shows the signed-in writer's username and a drop-down of their courses, then
 * records which course the user picks. The constructor builds the label grid and fills the
 * drop-down from the login's course list. determineCourse must be called next: it adds the Submit
 * and Cancel buttons, attaches the panel and shows the dialog. getCourse then returns the chosen
 * course, or null after Cancel.
 */
package edu.renvonia.blaise.version2.util;

import edu.renvonia.blaise.version2.transmission.Course;
import edu.renvonia.blaise.version2.transmission.Writer;
import edu.renvonia.blaise.version2.transmission.WriterLoginQuery;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PaperSubmissionDisplay
    extends JDialog {
  JDialog thisDialog;
  JFrame parent;
  JPanel pane;
  WriterLoginQuery login;
  JComboBox courseBox;
  Course selected;
  Vector courses;

  public PaperSubmissionDisplay(JFrame parent, WriterLoginQuery login) {
    super(parent, "Authentication Successful", true);
    this.parent = parent;
    // The anonymous button listeners use this field to hide the dialog.
    this.thisDialog = this;

    pane = new JPanel(new BorderLayout());

    JPanel top = new JPanel(new GridLayout(2, 2, 4, 4));
    Writer writer = login.getWriter();
    // Here, we ask the writer for the username -- authentication has already
    // occured.
    top.add(new JLabel("Username", SwingConstants.CENTER));
    top.add(new JLabel(writer.getUserName(), SwingConstants.CENTER));
    top.add(new JLabel("Course", SwingConstants.CENTER));
    courseBox = new JComboBox();
    courses = login.getCourses();
    Course current;
    // Courses are added in list order, so drop-down index i always names courses element i, which
    // the Submit handler relies on.
    for (int i = 0; i < courses.size(); i++) {
      current = (Course) courses.elementAt(i);
      courseBox.addItem(current.getDept() + " " +
                        current.getNumber() + "-" +
                        current.getSection());
    }
    top.add(courseBox);

    pane.add(top, BorderLayout.CENTER);
  }

  /**
   * Returns null if no course was selected, otherwise returns the selected
   * course
   */
  public Object getCourse() {
    return this.selected;
  }

  public void determineCourse() {
    JButton ok = new JButton("Submit");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        int index = courseBox.getSelectedIndex();
        // If the course list is empty, the index is -1 and elementAt throws.
        selected = (Course) courses.elementAt(index);
        thisDialog.setVisible(false);
      }
    });
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        selected = null;
        thisDialog.setVisible(false);
      }
    });
    JPanel buttons = new JPanel(new FlowLayout());
    buttons.add(ok);
    buttons.add(cancel);
    pane.add(buttons, BorderLayout.SOUTH);

    this.getContentPane().add(pane);

    this.setSize(350, 130);
    // The dialog is modal, so this call blocks until a button hides it, and getCourse called
    // afterwards sees the result.
    this.setVisible(true);
  }

}
