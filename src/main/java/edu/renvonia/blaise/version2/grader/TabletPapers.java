package edu.renvonia.blaise.version2.grader;

import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.documents.Blaise_XML;

import java.util.Vector;

/**
 *
 * <p>Title: TabletPapers.java</p>
 * <p>Description: Stores graded and ungraded papers for the tablet view</p>
 *
 */
public class TabletPapers
{
    /**
     * Static, so shared by the whole application. The getters hand out these same Vectors, so
     * changes through them affect the stored lists.
     */
    public static Vector ungraded;
    public static Vector graded;
    public static String ungradedName;
    public static String gradedName;

    static
    {
        ungraded = new Vector();
        graded = new Vector();
    }

    /**
     * Replaces the Vector reference. Vectors obtained earlier keep the old contents.
     */
    public static void initializeUngraded(String name, Vector papers)
    {
        ungraded = papers;
        ungradedName = name;
    }

    public static void initializeGraded(String name, Vector papers)
    {
        graded = papers;
        gradedName = name;
    }

    public static void addUngradedPaper(Blaise_Paper paper)
    {
        ungraded.addElement(paper);
    }

    public static void addGradedPaper(Blaise_Paper paper)
    {
        graded.addElement(paper);
    }

    public static void removeUngraded(int i)
    {
        ungraded.removeElementAt(i);
    }

    public static void removeGraded(int i)
    {
        graded.removeElementAt(i);
    }

    public static Vector getUngraded()
    {
        return ungraded;
    }

    public static Vector getGraded()
    {
        return graded;
    }

    public static int getUngradedSize()
    {
        return ungraded.size();
    }

    public static int getGradedSize()
    {
        return graded.size();
    }

    public static Blaise_Paper getUngradedAt(int i)
    {
        return (Blaise_Paper)ungraded.elementAt(i);
    }

    public static Blaise_Paper getGradedAt(int i)
    {
        return (Blaise_Paper)graded.elementAt(i);
    }

    /**
     * Assigns a new Vector rather than emptying the old one. Earlier references still hold the
     * graded papers.
     */
    public static void clearGraded()
    {
        graded = new Vector();
    }
    
    public static int totalPapers()
    {
    	return ungraded.size() + graded.size();
    }
    /**
     * Removes every equal paper. The i-- re-checks the element that shifted into slot i.
     */
    public static void removeUngraded(Blaise_Paper paper){
    	for (int i = 0; i < ungraded.size(); i ++){
    		if (paper.equals((Blaise_Paper)ungraded.elementAt(i)))
    			{ungraded.removeElementAt(i--);}
    	}
    }
    
    /**
     * Removes only the first equal paper and reports whether one was found.
     */
    public static boolean removeGraded(Blaise_Paper paper){
    	for(int i =0; i < graded.size(); i ++){
    		if(paper.equals((Blaise_Paper)graded.elementAt(i)))
    		{
    			graded.removeElementAt(i);
    			return true;
    		}
    	}
    	return false;
    }

    public static void writeUngradedFile()
    {
        Blaise_XML xml = new Blaise_XML();
        xml.printPaperToFile(ungradedName, ungraded);
    }

    public static void writeGradedFile()
    {
        Blaise_XML xml = new Blaise_XML();
        xml.printPaperToFile(gradedName, graded);
    }

    /**
     * Both names must already be set by the initialize methods. A blank name skips that list.
     */
    public static void reloadTables()
    {
        Blaise_XML xml = new Blaise_XML();
        if(!ungradedName.equals(""))
        {
            initializeUngraded(ungradedName, xml.parse(ungradedName));
        }
        if(!gradedName.equals(""))
        {
            initializeGraded(gradedName, xml.parse(gradedName));
        }
    }
}
