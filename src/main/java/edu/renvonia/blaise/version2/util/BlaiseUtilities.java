/*
 * Builds a Swing tree that summarizes a paper. Under a "Paper" root it adds nodes for the writer's
 * identity and contact details, the course, and the assignment. A draft-count node holds one child
 * per draft, each listing its turn-in date, document type and a count node of grader names. The
 * returned tree has only its root expanded.
 */
package edu.renvonia.blaise.version2.util;

import edu.renvonia.blaise.version2.documents.Blaise_Comment;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
*
*
* BlaiseUtilities is used to hold static utility methods that are useful to all
* parts of the Blaise Portal
*/

public class BlaiseUtilities
{

    /**
     * Returns a Tree view of a Blaise_Paper showing its contents.
     *
     * @param paper The Blaise_Paper containing the information
     * @return A tree to display the information in
     */
    public static JTree getPaperTreeView(Blaise_Paper paper)
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Paper");
        DefaultMutableTreeNode n = new DefaultMutableTreeNode("Writer: " + paper.getFirst()
                + ' ' + paper.getLast());
        
        n.add(new DefaultMutableTreeNode("Student ID: " + paper.getStudentIdentifier()));
        n.add(new DefaultMutableTreeNode("Email Address: " + paper.getEmail()));

        root.add(n);
        
        String dateS;
        
        // An empty semester drops the parenthesized term and year from the course line. Otherwise
        // it reads like "Course: ENG 101-2 (Fall <year>)".
        if (paper.getSemester().equals(""))
        {
            dateS = "";
        }
        else
        {
            dateS = " (" + paper.getSemester() + ' ' + paper.getYear() + ')';
        }

        root.add(new DefaultMutableTreeNode("Course: " + paper.getDept() + ' '
            + paper.getNumber() + '-' + paper.getSection() + dateS));

        n = new DefaultMutableTreeNode("Assignment: " + paper.getAssignmentNumber());
        n.add(new DefaultMutableTreeNode(paper.getAssignmentName()));
        
        root.add(n);
        
        // Every element of the drafts vector is cast to Blaise_Draft, so an element of another
        // type throws ClassCastException.
        Vector drafts = paper.getDrafts();
        int nDrafts = drafts.size();
        // The label is singular only for exactly one draft: 1 gives "1 Draft", while 0 gives "0
        // Drafts" and 3 gives "3 Drafts".
        DefaultMutableTreeNode dN = new DefaultMutableTreeNode(
                nDrafts + (nDrafts == 1 ? " Draft" : " Drafts"));
        root.add(dN);
        
        for (int i = 0; i < nDrafts; i++)
        {
            Blaise_Draft draft = (Blaise_Draft)drafts.elementAt(i);
            // Draft numbers are one-based and follow vector order, so element 0 is shown as "Draft
            // 1".
            n = new DefaultMutableTreeNode("Draft " + (i + 1) + ": " + draft.getTitle());
            dN.add(n);
            
            // The turn-in date node is added only when the date string is non-empty.
            if (!draft.getTurninDate().equals(""))
            {
                n.add(new DefaultMutableTreeNode("Turn-in Date: " + draft.getTurninDate()));
            }
            
            n.add(new DefaultMutableTreeNode("Document Type: " 
                    + (draft.hasExternalBody() ? "External Document" : "Blaise Document")));
                    
            Vector comments = draft.getComments();
            int nComments = comments.size();
            // Graders are pluralized the same way, one grader per comment, so 1 gives "1 Grader"
            // and 2 gives "2 Graders".
            DefaultMutableTreeNode m = new DefaultMutableTreeNode(
                    nComments + (nComments == 1 ? " Grader" : " Graders"));
            n.add(m);

            for (int j = 0; j < nComments; j++)
            {
                Blaise_Comment comment = (Blaise_Comment)comments.elementAt(j);
                m.add(new DefaultMutableTreeNode("Grader: " + comment.getGraderName()));
            }
        }
        
        JTree tree = new JTree(root);
        // Expanding row 0 opens the root so its direct children are visible, while draft and
        // grader subtrees stay collapsed.
        tree.expandRow(0);
        return tree;
    }

}
