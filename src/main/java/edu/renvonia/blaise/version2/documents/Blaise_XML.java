/*
 * Converts papers, their drafts and each draft's comments, with scribbles and correction sets, to
 * and from XML text. Writing builds a DOM tree in the shared doc field through a generate*Tree
 * method and the fill* helpers, then walk serializes that tree by hand into xmlOutput, and the
 * print*ToFile methods save the resulting string as UTF-8. Reading parses a file into doc and
 * descends it with the traverse* methods, which hand each finished draft or comment back through
 * the current_draft and current_comment fields and collect papers into documents. Every call
 * overwrites these instance fields, so one instance should run one conversion at a time.
 */
package edu.renvonia.blaise.version2.documents;

import edu.renvonia.blaise.version2.util.CorrectionSet;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This object generates XML data from the following documents:
 * Blaise_Paper
 * Blaise_Draft
 * Blaise_Comment
 */
public class Blaise_XML
{
    /**
     * When true, the writing and parsing steps print progress and every parsed field to standard
     * output; the flag changes only what is printed, never the XML produced or the objects
     * returned.
     */
    private boolean debug = false;

    /**
     * DOM tree of the most recent write or parse. Every generate*Tree and parse* call replaces it,
     * and walk or the traverse methods then read it, so it must be rebuilt before each
     * serialization.
     */
    private Document doc;
    /**
     * Result list for parse: traversePaperTree appends one Blaise_Paper here per Blaise_Paper
     * element, and each parse* call replaces it with a new Vector before parsing starts.
     */
    private Vector documents;
    /**
     * Acts as the return value of traverseDraftTree, which stores its draft here;
     * traversePaperTree and parseDraft read it right after that call.
     */
    private Blaise_Draft current_draft;     //Used while loading the current draft
    /**
     * Acts as the return value of traverseCommentTree; traverseDraftTree and parseComment read it
     * right after that call.
     */
    private Blaise_Comment current_comment; //Used while loading the current comment

    /**
     * Buffer that walk appends to. Each *ToXml method replaces it with an empty buffer before
     * walking, so text from an earlier conversion is never carried into the next string.
     */
    private StringBuffer xmlOutput;

    /**
     * Given a paper and a filename it creates a new Blaise_Paper file
     * at the given filename location and writes all data to the file.
     * If the file exists, it will be deleted first, and then updated with
     * this new data.
     * @param filename the location of the save file.
     * @param paper the paper to save data from.
     * @return true if the file was written, false if it could not be.
     */
    public boolean printPaperToFile(String filename, Blaise_Paper paper)
    {
        File file = new File(filename);

        // The single paper is wrapped in a Vector so the file gets the same Blaise_Paper_Set root
        // with one Blaise_Paper child that the multi-paper form writes and that parse reads back.
        Vector vector = new Vector();
        vector.add(paper);

        return printPaperToFile(filename, vector);
    }

    /**
     * Every element of the Vector must be a Blaise_Paper. The method returns false when the file
     * can't be created or an IOException occurs; other exceptions, such as a ClassCastException
     * from a wrong element type, leave the method after the new empty file has already been
     * created.
     */
    public boolean printPaperToFile(String filename, Vector vector)
    {
        File file = new File(filename);

        try
        {
            //Delete old copy
            if (file.exists())
            {
                if (debug) System.out.println("Blaise_XML -- File Existed, Deleting Previous Version.");
                // The result of delete is not checked. If the file still exists afterwards,
                // createNewFile returns false and the method reports failure instead of writing
                // into the old file.
                file.delete();
            }

            //Create new
            if ( !file.createNewFile())
            {
                if (debug) System.out.println("Blaise_XML -- Could not create save file");
                return false;
            }
            else
            {
                if (debug) System.out.println("Blaise_XML -- Writing XML to file");

                // The writer opens in append mode, but the file was just created empty, so the
                // result equals overwriting. UTF-8 here matches the encoding named in the
                // declaration that walk puts at the start of the string.
                FileWriter out = new FileWriter(file, StandardCharsets.UTF_8, true);
                // The whole document is built in memory as one String before any text is written,
                // so the file receives either the complete XML or, if building throws, nothing at
                // all.
                String value = paperToXml(vector);
                out.write(value, 0, value.length());
                out.close();
            }

            if (debug) System.out.println("Finished Blaise_XML");
        }
        catch (IOException e)
        {
            // Only IOException reaches this branch, and its message is shown only in debug mode;
            // the caller sees just the false result.
            if (debug) System.out.println("Document_Generator -- IOException Found in writeToFile:" + e);
            return false;
        }
        return true;
    }

    /**
     * Given a comment and a filename it creates a new Blaise_Comment file
     * at the given filename location and writes all data to the file.
     * @param filename the location of the save file.
     * @param comment the Blaise_Comment to save data from.
     * @return true if the file was written, false if it could not be.
     */
    public boolean printCommentToFile(String filename, Blaise_Comment comment)
    {
        // Follows the same delete-then-create rules as printPaperToFile, but the saved document
        // has a single Blaise_Comment as its root, which parseComment can read back.
        File file = new File(filename);

        try
        {
            //Delete old copy
            if (file.exists())
            {
                if (debug) System.out.println("Document_Generator -- File Existed, Deleting Previous Version.");
                file.delete();
            }

            //Create new
            if ( !file.createNewFile())
            {
                if (debug) System.out.println("Document_Generator -- Could not create save file");
                return false;
            }
            else
            {
                // This writer opens without append; since the file was just created empty, the
                // content is the same either way.
                FileWriter out = new FileWriter(file, StandardCharsets.UTF_8, false);
                String value = commentToXml(comment);
                out.write(value, 0, value.length());
                out.close();
            }
        }
        catch (IOException e)
        {
            if (debug) System.out.println("Document_Generator -- IOException Found in writeToFile:" + e);
            return false;
        }
        return true;
    }

    /**
     * Given a draft and a filename it creates a new Blaise_Draft file
     * at the given filename location and writes all data to the file.
     * @param filename the location of the save file.
     * @param draft the Blaise_Draft to save data from.
     * @return true if the file was written, false if it could not be.
     */
    public boolean printDraftToFile(String filename, Blaise_Draft draft)
    {
        // Same steps as printCommentToFile, with a single Blaise_Draft root built by draftToXml,
        // so the saved file can be read back with parseDraft.
        File file = new File(filename);

        try
        {
            //Delete old copy
            if (file.exists())
            {
                if (debug) System.out.println("Document_Generator -- File Existed, Deleting Previous Version.");
                file.delete();
            }

            //Create new
            if ( !file.createNewFile())
            {
                if (debug) System.out.println("Document_Generator -- Could not create save file");
                return false;
            }
            else
            {
                FileWriter out = new FileWriter(file, StandardCharsets.UTF_8, false);
                String value = draftToXml(draft);
                out.write(value, 0, value.length());
                out.close();
            }
        }
        catch (IOException e)
        {
            if (debug) System.out.println("Document_Generator -- IOException Found in writeToFile:" + e);
            return false;
        }
        return true;
    }


    /**
     * Generates a string version of the XML tree form the Blaise_Paper.
     * @param document a Blaise_Paper to generate the XML from.
     * @return a String with the paper of XML.
     */
    public String paperToXml(Blaise_Paper document)
    {
        xmlOutput = new StringBuffer();

        // Wrapping the paper lets it share the Blaise_Paper_Set layout of the Vector form, which
        // parse expects; the Vector overload starts its own buffer.
        Vector temp = new Vector();
        temp.add(document);

        return paperToXml(temp);
    }

    /**
     * Generates a string version of the XML tree form a Vector of Blaise_Paper's.
     * @param documents a Vector of Blaise_Paper's to generate the XML from.
     * @return a String with the paper of XML.
     */
    public String paperToXml(Vector documents)
    {
        // The order matters: the buffer is reset first so walk's output holds only this document,
        // and generatePaperTree must replace doc before walk reads it.
        xmlOutput = new StringBuffer();
        if (debug) System.out.print("Blaise_XML -- Generating Paper Tree...");
        generatePaperTree(documents);
        if (debug) System.out.println("Done.");

        if (debug) System.out.print("Blaise_XML -- Walking along tree...");
        // The elapsed time is only reported in debug mode and has no effect on the returned
        // string.
        long startTime = System.currentTimeMillis();
        walk(doc);
        double timeTaken = System.currentTimeMillis() - startTime;
        if (debug) System.out.println("Done. Took " + timeTaken + "ms");

        return xmlOutput.toString();
    }

    /**
     * Generates a string version of the XML tree form the Blaise_Comment.
     * @param comment a Blaise_Comment to generate the XML from.
     * @return a String with the paper of XML.
     */
    public String commentToXml(Blaise_Comment comment)
    {
        // The document built here has one Blaise_Comment element as its root, so the string is the
        // XML declaration followed directly by <Blaise_Comment>, with no set wrapper around it.
        xmlOutput = new StringBuffer();
        generateCommentTree(comment);
        walk(doc);

        return xmlOutput.toString();
    }

    /**
     * Generates a string version of the XML tree form the Blaise_Draft.
     * @param draft a Blaise_Draft to generate the XML from.
     * @return a String with the paper of XML.
     */
    public String draftToXml(Blaise_Draft draft)
    {
        xmlOutput = new StringBuffer();
        // Same as commentToXml, except the root is one Blaise_Draft element with its comments
        // nested inside it.
        generateDraftTree(draft);
        walk(doc);

        return xmlOutput.toString();
    }

    /**
     * Generates the paper tree from the given vector of Blaise_Paper's.
     * NOTE:  Does not generate the files header, it generates the general
     * Blaise_Paper Tree.  Does not add dtd.
     * Creates a single element called Blaise_Paper_Set with
     * a child of Blaise_Paper for every element in the vector.
     */
    private void generatePaperTree(Vector documents)
    {
        try
        {
            // A new empty document replaces doc on every call, so nodes from earlier writes or
            // parses are never mixed into this tree.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.newDocument();
        }
        catch (ParserConfigurationException pce)
        {
            if (debug) System.out.println("A New Error " + pce);
        }

        // Children are built under this root before it is attached, and the root is appended to
        // the document last.
        Element root = doc.createElement("Blaise_Paper_Set");

        for (int i = 0; i < documents.size(); i++)
        {
            // Each element of the Vector must be a Blaise_Paper; any other type throws
            // ClassCastException here and ends the whole conversion.
            Blaise_Paper current = (Blaise_Paper) documents.elementAt(i);

            // These whitespace text nodes give the saved file its line breaks and tabs; walk
            // copies them as they are, and the reader skips them. With two papers the root's
            // children are "\n\t", paper, "\n\t", paper, "\n", so each <Blaise_Paper> starts on
            // its own line indented once and </Blaise_Paper_Set> ends on a new line.
            root.appendChild(doc.createTextNode("\n\t"));
            Element paper = doc.createElement("Blaise_Paper");

            // Header fields are filled before drafts, so in the file each Blaise_Paper lists its
            // thirteen header elements before any Blaise_Draft children.
            fillHeaderInfo(paper, current);
            fillDrafts(paper, current.getDrafts());

            root.appendChild(paper);
        }

        root.appendChild(doc.createTextNode("\n"));
        doc.appendChild(root);
    }

    /**
     * Generates a Blaise_Comment tree from the given Blaise_Comment.
     * NOTE:  Does not generate the files header, it generates the general
     * Blaise_Comment Tree.  Does not add dtd.
     * Creates a single element called Blaise_Comment.
     */
    private void generateCommentTree(Blaise_Comment comment)
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.newDocument();
        }
        catch (ParserConfigurationException pce)
        {
            if (debug) System.out.println("A New Error " + pce);
        }

        // fillComments takes a Vector, so the single comment is wrapped. Passing null as the
        // parent makes the comment the document's root element.
        Vector temp = new Vector();
        temp.add(comment);

        fillComments(null, temp);
    }

    /**
     * Generates the Blaise_Draft tree from the given Blaise_Draft.
     * NOTE:  Does not generate the files header, it generates the general
     * Blaise_Draft Tree.  Does not add dtd.
     * Creates a single element called Blaise_Draft.
     */
    private void generateDraftTree(Blaise_Draft draft)
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.newDocument();
        }
        catch (ParserConfigurationException pce)
        {
            if (debug) System.out.println("A New Error " + pce);
        }

        Vector temp = new Vector();
        temp.add(draft);
        // Passing null appends the draft straight to doc, which works only because exactly one
        // draft is given: a DOM document accepts a single root element.
        fillDrafts(null, temp);
    }

    /**
     * Given an empty Element node to set the info and the Blaise_Paper
     * to compute it from, it will add everything.
     * @param node the empty Blaise_Paper node.
     * @param paper the paper to generate the node with.
     */
    private void fillHeaderInfo(Element node, Blaise_Paper paper)
    {
        // The index selects each field through the switch, so every field gets the same "\n\t\t"
        // indent before it. The order of the cases fixes the order of the thirteen elements in the
        // file, while the reader matches tags by name and does not rely on that order.
        for (int i = 0; i < 13; i++)
        {
            node.appendChild(doc.createTextNode("\n\t\t"));

            switch (i)
            {
                case 0: {
                        Element item = doc.createElement("blaise_version");
                        // Each value goes through escape before becoming text, because walk writes
                        // text node values unchanged. Every getter used here must return a
                        // non-null string, since escape reads the length of its argument.
                        item.appendChild(doc.createTextNode(escape(paper.getVersion())));
                        node.appendChild(item);
                        break;
                    }

                case 1: {
                        Element item = doc.createElement("paperID");
                        item.appendChild(doc.createTextNode(escape(paper.getPaperID())));
                        node.appendChild(item);
                        break;
                    }

                case 2: {
                        Element item = doc.createElement("writerID");
                        item.appendChild(doc.createTextNode(escape(paper.getWriterID())));
                        node.appendChild(item);
                        break;
                    }

                case 3: {
                        Element item = doc.createElement("universityID");
                        item.appendChild(doc.createTextNode(escape(paper.getUniversityID())));
                        node.appendChild(item);
                        break;
                    }

                case 4: {
                        Element item = doc.createElement("courseID");
                        item.appendChild(doc.createTextNode(escape(paper.getCourseID())));
                        node.appendChild(item);
                        break;
                    }

                case 5: {
                        Element item = doc.createElement("first");
                        item.appendChild(doc.createTextNode(escape(paper.getFirst())));
                        node.appendChild(item);
                        break;
                    }

                case 6: {
                        Element item = doc.createElement("last");
                        item.appendChild(doc.createTextNode(escape(paper.getLast())));
                        node.appendChild(item);
                        break;
                    }

                case 7: {
                        Element item = doc.createElement("student_identifier");
                        item.appendChild(doc.createTextNode(escape(paper.getStudentIdentifier())));
                        node.appendChild(item);
                        break;
                    }

                case 8: {
                        Element item = doc.createElement("email");
                        item.appendChild(doc.createTextNode(escape(paper.getEmail())));
                        node.appendChild(item);
                        break;
                    }

                case 9: {
                        Element item = doc.createElement("dept");
                        item.appendChild(doc.createTextNode(escape(paper.getDept())));
                        node.appendChild(item);
                        break;
                    }

                case 10 : {
                        Element item = doc.createElement("number");
                        item.appendChild(doc.createTextNode(escape(paper.getNumber())));
                        node.appendChild(item);
                        break;
                    }

                case 11 : {
                        Element item = doc.createElement("section");
                        item.appendChild(doc.createTextNode(escape(paper.getSection())));
                        node.appendChild(item);
                        break;
                    }

                case 12 : {
                        Element item = doc.createElement("working_body");
                        item.appendChild(doc.createTextNode(escape(paper.getWorkingBody())));
                        node.appendChild(item);
                        break;
                    }
            }
        }

        // With drafts, no closing indent is added here, because fillDrafts puts "\n\t\t" before
        // each draft instead. Without drafts, this "\n\t" places </Blaise_Paper> on its own line
        // at the paper's indent.
        if ( !paper.hasDrafts())
        {
            node.appendChild(doc.createTextNode("\n\t"));
        }

        //Finished filling all the header information.
    }

    /**
     * Given a node to append this onto, it adds a group for each
     * Blaise_Draft in the given vector.  If no parent node is needed,
     * because it is being directly added to the document, the node
     * must be passed as null.
     * VECTOR MUST CONTAIN Blaise_Draft's or an exception will be thrown.
     * @param node the node of the Blaise_Paper to add this to.
     * Can be null if not needed.
     * @param drafts the vector of all Blaise_Draft's associated with this paper.
     */
    private void fillDrafts(Element node, Vector drafts)
    {
        Element draft = doc.createElement("temp");

        for (int i = 0; i < drafts.size(); i++)
        {
            // The indent before a draft is added only when there is a parent element. A root-level
            // draft sits directly under the Document, which cannot hold text nodes.
            if (node != null) node.appendChild(doc.createTextNode("\n\t\t"));
            draft = doc.createElement("Blaise_Draft");

            Blaise_Draft current = (Blaise_Draft) drafts.elementAt(i);

            // The seven fields are written in fixed order, each preceded by a "\n\t\t\t" indent,
            // one level deeper than the draft element itself.
            for (int j = 0; j < 7; j++)
            {
                draft.appendChild(doc.createTextNode("\n\t\t\t"));

                switch (j)
                {
                    case 0: {
                            Element item = doc.createElement("draftID");
                            item.appendChild(doc.createTextNode(escape(current.getDraftID())));
                            draft.appendChild(item);
                            break;
                        }

                    case 1: {
                            Element item = doc.createElement("paperID");
                            item.appendChild(doc.createTextNode(escape(current.getPaperID())));
                            draft.appendChild(item);
                            break;
                        }

                    case 2: {
                            Element item = doc.createElement("draft_number");
                            item.appendChild(doc.createTextNode(escape(current.getDraftNumber())));
                            draft.appendChild(item);
                            break;
                        }

                    case 3: {
                            Element item = doc.createElement("title");
                            item.appendChild(doc.createTextNode(escape(current.getTitle())));
                            draft.appendChild(item);
                            break;
                        }

                    case 4: {
                            Element item = doc.createElement("body");
                            item.appendChild(doc.createTextNode(escape(current.getBody())));
                            draft.appendChild(item);
                            break;
                        }

                    case 5: {
                            Element item = doc.createElement("creation_date");
                            // The creation_date element is filled from getTurninDate, and
                            // traverseDraftTree passes that text back as the sixth argument of the
                            // Blaise_Draft constructor.
                            item.appendChild(doc.createTextNode(escape(current.getTurninDate())));
                            draft.appendChild(item);
                            break;
                        }

                    case 6: {
                            Element item = doc.createElement("isModified");
                            // isModified is written as text, and the reader restores it with
                            // setIsModified after construction, because the constructor call there
                            // does not take it.
                            item.appendChild(doc.createTextNode(escape(current.getIsModified())));
                            draft.appendChild(item);
                            break;
                        }
                }
            }

            // Comments are nested after the seven fields, so a Blaise_Draft's children are always
            // the fields first and its Blaise_Comment elements after them.
            fillComments(draft, current.getComments());

            //If the node is not null, the draft is added to it.  If null
            //it is added directly to the document.
            if (node != null) node.appendChild(draft);
            else doc.appendChild(draft);

        }

    }


    /**
     * Given a node to append this onto, it adds a group for each
     * Blaise_Comment in the given vector.  If no parent node is needed,
     * because it is being directly added to the document, the node
     * must be passed as null.
     * VECTOR MUST CONTAIN Blaise_Comments's or an exception will be thrown.
     * @param node the node of the Blaise_Draft to add this to.
     * Can be null if not needed.
     * @param comments the vector of all Blaise_Comment's associated with this draft.
     */
    private void fillComments(Element node, Vector comments)
    {
        for (int i = 0; i < comments.size(); i++)
        {
            // Same rule as fillDrafts: indentation text is added only under a parent element,
            // because a root-level comment sits directly under the Document.
            if (node != null) node.appendChild(doc.createTextNode("\n\t\t\t"));
            Element comment = doc.createElement("Blaise_Comment");

            Blaise_Comment current = (Blaise_Comment) comments.elementAt(i);

            // The indices run 0 through 9 inclusive, giving ten fields at the four-tab indent.
            // Scribble elements follow them and Correction_Set elements come last, so each written
            // comment keeps that three-part order.
            for (int j = 0; j <= 9; j++)
            {
                comment.appendChild(doc.createTextNode("\n\t\t\t\t"));

                switch (j)
                {
                    case 0: {
                            Element item = doc.createElement("commentID");
                            item.appendChild(doc.createTextNode(escape(current.getCommentID())));
                            comment.appendChild(item);
                            break;
                        }

                    case 1: {
                            Element item = doc.createElement("paperID");
                            item.appendChild(doc.createTextNode(escape(current.getPaperID())));
                            comment.appendChild(item);
                            break;
                        }

                    case 2: {
                            Element item = doc.createElement("graderID");
                            item.appendChild(doc.createTextNode(escape(current.getGraderID())));
                            comment.appendChild(item);
                            break;
                        }

                    case 3: {
                            Element item = doc.createElement("draftID");
                            item.appendChild(doc.createTextNode(escape(current.getDraftID())));
                            comment.appendChild(item);
                            break;
                        }

                    case 4: {
                            Element item = doc.createElement("isPublic");
                            item.appendChild(doc.createTextNode(escape(current.getIsPublic())));
                            comment.appendChild(item);
                            break;
                        }

                    case 5: {
                            Element item = doc.createElement("grader_name");
                            item.appendChild(doc.createTextNode(escape(current.getGraderName())));
                            comment.appendChild(item);
                            break;
                        }

                    case 6: {
                            Element item = doc.createElement("assigned_grade");
                            item.appendChild(doc.createTextNode(escape(current.getAssignedGrade())));
                            comment.appendChild(item);
                            break;
                        }

                    case 7: {
                            Element item = doc.createElement("aspect_x");
                            // aspect_x and aspect_y are written as strings and read back as
                            // strings by traverseCommentTree; no number parsing happens on either
                            // side.
                            item.appendChild(doc.createTextNode(escape(current.getAspectX())));
                            comment.appendChild(item);
                            break;
                        }

                    case 8: {
                            Element item = doc.createElement("aspect_y");
                            item.appendChild(doc.createTextNode(escape(current.getAspectY())));
                            comment.appendChild(item);
                            break;
                        }

                    case 9: {
                            Element item = doc.createElement("body");
                            item.appendChild(doc.createTextNode(escape(current.getBody())));
                            comment.appendChild(item);
                            break;
                        }
                }
            }

            //Scribbles
            Vector scribbles = current.getScribbles();

            // Each Scribble is written field by field, one tab deeper than the comment. The int
            // and double fields are written with Integer.toString and Double.toString so
            // traverseScribbleTree can read them back with parseInt and parseDouble. They skip
            // escape because those strings contain no XML-reserved characters.
            for (int j = 0; j < scribbles.size(); j++)
            {
                comment.appendChild(doc.createTextNode("\n\t\t\t\t"));
                Element scribble = doc.createElement("Scribble");
                Scribble scrib = (Scribble) scribbles.elementAt(j);

                for (int k = 0; k <= 5; k++)
                {
                    scribble.appendChild(doc.createTextNode("\n\t\t\t\t\t"));

                    switch (k)
                    {
                        case 0: {
                                Element item = doc.createElement("width");
                                item.appendChild(doc.createTextNode(Integer.toString(scrib.getWidth())));
                                scribble.appendChild(item);
                                break;
                            }

                        case 1: {
                                Element item = doc.createElement("color");
                                // The reader expects three integers separated by "|"; for example
                                // the text "2|3|4" is read back as Color(2, 3, 4).
                                item.appendChild(doc.createTextNode(escape(scrib.getColorString())));
                                scribble.appendChild(item);
                                break;
                            }

                        case 2: {
                                Element item = doc.createElement("offset");
                                item.appendChild(doc.createTextNode(Integer.toString(scrib.getOffset())));
                                scribble.appendChild(item);
                                break;
                            }

                        case 3: {
                                Element item = doc.createElement("xDist");
                                item.appendChild(doc.createTextNode(Double.toString(scrib.getXDistanceFromOffset())));
                                scribble.appendChild(item);
                                break;
                            }

                        case 4: {
                                Element item = doc.createElement("height");
                                item.appendChild(doc.createTextNode(Double.toString(scrib.getHeight())));
                                scribble.appendChild(item);
                                break;
                            }

                        case 5: {
                                Element item = doc.createElement("lines");
                                // The reader expects points separated by "#", each point written
                                // as x*y. For example "0.0*0.0#1.0*1.0#2.0*2.0" is rebuilt as two
                                // lines, from (0,0) to (1,1) and from (1,1) to (2,2).
                                item.appendChild(doc.createTextNode(escape(scrib.getLineString())));
                                scribble.appendChild(item);
                                break;
                            }
                    }
                }

                comment.appendChild(scribble);
            }

            //CorrectionSets
            Vector correct_sets = current.getCorrections();

            // Each Correction_Set holds three fields in fixed order, type, corr_color and
            // location, written after all of the comment's Scribble elements.
            for (int j = 0; j < correct_sets.size(); j++)
            {
                comment.appendChild(doc.createTextNode("\n\t\t\t\t"));
                Element correction = doc.createElement("Correction_Set");
                CorrectionSet corr = (CorrectionSet) correct_sets.elementAt(j);

                for (int k = 0; k <= 2; k++)
                {
                    correction.appendChild(doc.createTextNode("\n\t\t\t\t\t"));

                    switch (k)
                    {
                        case 0: {
                                Element item = doc.createElement("type");
                                item.appendChild(doc.createTextNode(escape(corr.getType())));
                                correction.appendChild(item);
                                break;
                            }

                        case 1: {
                                Element item = doc.createElement("corr_color");
                                // Read back like the scribble color: three integers separated by
                                // "|", each becoming one component of a Color.
                                item.appendChild(doc.createTextNode(escape(corr.getColorString())));
                                correction.appendChild(item);
                                break;
                            }

                        case 2: {
                                Element item = doc.createElement("location");
                                // The reader expects "start,end" pairs separated by "|"; for
                                // example "1,2|3,4" gives starts 1 and 3 and ends 2 and 4.
                                item.appendChild(doc.createTextNode(escape(corr.getLocationString())));
                                correction.appendChild(item);
                                break;
                            }
                    }
                }

                comment.appendChild(correction);
            }

            //End of current for-loop.
            //If the node is not null, the comment is added to it.  If null
            //it is added directly to the document.
            if (node != null) node.appendChild(comment);
            else doc.appendChild(comment);

        }
    }


    /**
     *  Main recursive procedure for printing out the irep tree.
     */
    private void walk(Node node)
    {
        // Serializes in document order: the node's own opening text is appended first, then every
        // child is walked recursively, then an element gets its closing tag, so the output nests
        // exactly like the tree. Node types with no case here add no text of their own, but their
        // children are still walked.
        int type = node.getNodeType();

        switch (type)
        {
            case Node.DOCUMENT_NODE: {

                    // The declaration names UTF-8, which is the charset the print*ToFile methods
                    // use when writing this string.
                    xmlOutput.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                    break;
                }

            case Node.ELEMENT_NODE: {

                    // Elements are always written with separate opening and closing tags, so an
                    // empty field comes out as <tag></tag>. The reader turns that back into ""
                    // because the element then has no first child.
                    xmlOutput.append('<' + node.getNodeName());
                    NamedNodeMap nnm = node.getAttributes();

                    // The builders in this class set no attributes, so for trees they produce this
                    // loop appends nothing.
                    if (nnm != null)
                    {
                        int len = nnm.getLength();
                        Attr attr;

                        for (int i = 0; i < len; i++)
                        {
                            attr = (Attr) nnm.item(i);
                            xmlOutput.append(' ');
                            xmlOutput.append(attr.getNodeName());
                            xmlOutput.append("=\"");
                            xmlOutput.append(attr.getNodeValue());
                            xmlOutput.append('"');
                        }
                    }

                    xmlOutput.append('>');
                    break;
                }

            // The entity reference, CDATA and processing-instruction cases apply only to trees not
            // built here, since the fill methods create just elements and text nodes.
            case Node.ENTITY_REFERENCE_NODE: {

                    xmlOutput.append('&');
                    xmlOutput.append(node.getNodeName());
                    xmlOutput.append(';');
                    break;
                }

            case Node.CDATA_SECTION_NODE: {

                    xmlOutput.append("<![CDATA[");
                    xmlOutput.append(node.getNodeValue());
                    xmlOutput.append("]]>");
                    break;
                }

            case Node.TEXT_NODE: {

                    // Text is copied as stored, because the fill methods already ran it through
                    // escape. A value "a<b" is stored as "a&lt;b" and reaches the file in that
                    // form; escaping again at this point would turn it into "a&amp;lt;b".
                    xmlOutput.append(node.getNodeValue());
                    break;
                }

            case Node.PROCESSING_INSTRUCTION_NODE: {

                    xmlOutput.append("<?" + node.getNodeName());
                    String data = node.getNodeValue();

                    if (data != null && data.length() > 0)
                    {
                        xmlOutput.append(' ');
                        xmlOutput.append(data);
                    }

                    xmlOutput.append("?>");
                    break;
                }
        }

        // Recursion depth follows nesting depth. For a generated paper tree that is document, set,
        // paper, draft, comment, scribble or correction set, field, and finally text.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            walk(child);
        }

        if (type == Node.ELEMENT_NODE)
        {
            xmlOutput.append("</" + node.getNodeName() + ">");
        }
    }


    //******************************************************************
    //The routines to parse an XML file are shown below Start Here
    //******************************************************************

    /**
     * Parses an xml file into Blaise Papers
     * @param filename a string specifying the name of the xml file
     * @return a Vector of Blaise_Paper's with the data parsed in.
     */
    public Vector parse(String filename)
    {
        try
        {
            // Each parse* method builds its own factory with the same three features turned off
            // before creating the builder.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); //Step 1: create a DocumentBuilderFactory
            //Keep external entities and DTDs from being loaded
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // setFeature throws ParserConfigurationException when the platform parser does not
            // support a feature, and the catch below turns that into an empty result.
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();                    //Step 2: create a DocumentBuilder

            //Create Vector that will be returned.
            documents = new Vector();

            //Parse the file
            doc = db.parse(filename);                                         //generate the DOM tree

            // traversePaperTree starts at the Document node and visits every descendant, adding
            // one paper to documents for each Blaise_Paper element it meets.
            traversePaperTree(doc);
        }

        catch (Exception e)
        {
            // The exception is printed regardless of debug. An empty Vector comes back both for a
            // failed parse and for a file with no Blaise_Paper elements.
            System.out.println(e);
            return new Vector();
        }

        // The papers are in the order their elements appear in the file.
        return documents;
    }

    /**
     * Parses an xml file into a Blaise Draft
     * @param filename a string specifying the name of the xml file
     * @return a Blaise_Draft with the data parsed in.
     */
    public Blaise_Draft parseDraft(String filename)
    {
        try
        {
            //Step 1: create a DocumentBuilderFactory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            //Keep external entities and DTDs from being loaded
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            //Step 2: create a DocumentBuilder
            DocumentBuilder db = dbf.newDocumentBuilder();

            documents = new Vector();

            //Parse the file
            doc = db.parse(filename);
            // The document's first child is taken as the draft. In a file written by
            // printDraftToFile that child is the Blaise_Draft root, since the writer puts nothing
            // before it.
            NodeList list = doc.getChildNodes();
            traverseDraftTree(list.item(0));
        }

        catch (Exception e)
        {
            System.out.println(e);
            return null;
        }

        // traverseDraftTree leaves its result in current_draft. If any step throws, null is
        // returned instead of a partial draft.
        return current_draft;
    }

    /**
     * Parses an xml file into a Blaise Comment
     * @param filename a string specifying the name of the xml file
     * @return a Blaise_Comment with the data parsed in.
     */
    public Blaise_Comment parseComment(String filename)
    {
        try
        {
            //Step 1: create a DocumentBuilderFactory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            //Keep external entities and DTDs from being loaded
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            //Step 2: create a DocumentBuilder
            DocumentBuilder db = dbf.newDocumentBuilder();

            documents = new Vector();

            //Parse the file
            doc = db.parse(filename);
            // As in parseDraft, the first child is taken as the comment. In a file written by
            // printCommentToFile it is the Blaise_Comment root.
            NodeList list = doc.getChildNodes();
            traverseCommentTree(list.item(0));
        }

        catch (Exception e)
        {
            System.out.println(e);
            return null;
        }

        // Holds the comment that traverseCommentTree just built; null is returned instead when
        // parsing throws.
        return current_comment;
    }

    /**
     * Used while parsing the XML.  Recursively traverses the given
     * node to categorize and classify every tag.  It stores the
     * data in the correct Blaise_Paper.
     * @param node an XML node to traverse along.
     */
    private void traversePaperTree(Node node)
    {
        // Every node is visited, but only elements named Blaise_Paper do work. Recursion still
        // continues into a paper's children afterwards; draft and field elements are not named
        // Blaise_Paper, so they add nothing at that level.
        int type = node.getNodeType();

        switch (type)
        {
            case Node.ELEMENT_NODE: {
                    String name = node.getNodeName();

                    //Begin parsing the nodes - Blaise_Paper
                    if (name.equals("Blaise_Paper"))
                    {
                        if (debug) System.out.println("Node Found - Blaise_Paper");

                        //Paper data
                        NodeList childList = node.getChildNodes();
                        // Fields absent from the element stay "", so a Blaise_Paper is still built
                        // from a partial element. If a tag repeats, the last one read wins.
                        String blaise_version = "";
                        String paperID = "";
                        String writerID = "";
                        String universityID = "";
                        String courseID = "";
                        String first = "";
                        String last = "";
                        String student_identifier = "";
                        String email = "";
                        String topic = "";
                        String dept = "";
                        String number = "";
                        String section = "";
                        Vector drafts = new Vector();
                        String working_body = "";

                        //Search for info in the node.
                        for (int i = 0; i < childList.getLength(); i++)
                        {
                            Node childNode = childList.item(i);

                            // The node-type test skips the whitespace text nodes that the writer
                            // places between fields.
                            if (childNode.getNodeType() == Node.ELEMENT_NODE)
                            {

                                name = childNode.getNodeName();

                                //Check if node contains the vital info for the Paper
                                if (name.equals("blaise_version"))
                                {
                                    if (debug) System.out.print("\tBlaise_Version=");
                                    // Only the first child's value is read. For an element holding
                                    // plain text that child is the text node, and an empty element
                                    // such as <paperID></paperID> has no child, which gives "".
                                    if (childNode.getFirstChild() != null) blaise_version = childNode.getFirstChild().getNodeValue();
                                    else blaise_version = "";
                                    if (debug) System.out.println(blaise_version);
                                }
                                else if (name.equals("paperID"))
                                {
                                    if (debug) System.out.print("\tpaperID=");
                                    if (childNode.getFirstChild() != null) paperID = childNode.getFirstChild().getNodeValue();
                                    else paperID = "";
                                    if (debug) System.out.println(paperID);
                                }
                                else if (name.equals("writerID"))
                                {
                                    if (debug) System.out.print("\twriterID=");
                                    if (childNode.getFirstChild() != null) writerID = childNode.getFirstChild().getNodeValue();
                                    else writerID = "";
                                    if (debug) System.out.println(writerID);
                                }
                                else if (name.equals("universityID"))
                                {
                                    if (debug) System.out.print("\tuniversityID=");
                                    if (childNode.getFirstChild() != null) universityID = childNode.getFirstChild().getNodeValue();
                                    else universityID = "";
                                    if (debug) System.out.println(universityID);
                                }
                                else if (name.equals("courseID"))
                                {
                                    if (debug) System.out.print("\tcourseID=");
                                    if (childNode.getFirstChild() != null) courseID = childNode.getFirstChild().getNodeValue();
                                    else courseID = "";
                                    if (debug) System.out.println(courseID);
                                }
                                else if (name.equals("first"))
                                {
                                    if (debug) System.out.print("\tFirst=");
                                    if (childNode.getFirstChild() != null) first = childNode.getFirstChild().getNodeValue();
                                    else first = "";
                                    if (debug) System.out.println(first);
                                }
                                else if (name.equals("last"))
                                {
                                    if (debug) System.out.print("\tLast=");
                                    if (childNode.getFirstChild() != null) last = childNode.getFirstChild().getNodeValue();
                                    else last = "";
                                    if (debug) System.out.println(last);
                                }
                                else if (name.equals("student_identifier"))
                                {
                                    if (debug) System.out.print("\tstudent_identifier=");
                                    if (childNode.getFirstChild() != null) student_identifier = childNode.getFirstChild().getNodeValue();
                                    else student_identifier = "";
                                    if (debug) System.out.println(student_identifier);
                                }
                                else if (name.equals("email"))
                                {
                                    if (debug) System.out.print("\temail=");
                                    if (childNode.getFirstChild() != null) email = childNode.getFirstChild().getNodeValue();
                                    else email = "";
                                    if (debug) System.out.println(email);
                                }
                                else if (name.equals("dept"))
                                {
                                    if (debug) System.out.print("\tdept=");
                                    if (childNode.getFirstChild() != null) dept = childNode.getFirstChild().getNodeValue();
                                    else dept = "";
                                    if (debug) System.out.println(dept);
                                }
                                else if (name.equals("number"))
                                {
                                    if (debug) System.out.print("\tnumber=");
                                    if (childNode.getFirstChild() != null) number = childNode.getFirstChild().getNodeValue();
                                    else number = "";
                                    if (debug) System.out.println(number);
                                }
                                else if (name.equals("section"))
                                {
                                    if (debug) System.out.print("\tsection=");
                                    if (childNode.getFirstChild() != null) section = childNode.getFirstChild().getNodeValue();
                                    else section = "";
                                    if (debug) System.out.println(section);
                                }
                                else if (name.equals("working_body"))
                                {
                                    if (debug) System.out.print("\tworking_body=");
                                    if (childNode.getFirstChild() != null) working_body = childNode.getFirstChild().getNodeValue();
                                    else working_body = "";
                                    if (debug) System.out.println(working_body);
                                }
                                else if (name.equals("Blaise_Draft"))
                                {
                                    if (debug) System.out.println("\tFound Blaise_Draft Tag");

                                    //Begin recursion
                                    current_draft = null;
                                    // current_draft is cleared just before this call and read
                                    // right after it, so only the draft built for this child
                                    // element is added.
                                    traverseDraftTree(childNode);
                                    if (current_draft != null) drafts.add(current_draft);
                                }
                            }
                        }

                        //Now construct Blaise_Paper with the data.
                        Blaise_Paper current_paper = new Blaise_Paper(blaise_version, paperID,
                                writerID, universityID,
                                courseID, first, last,
                                student_identifier, email,
                                dept, number, section,
                                drafts, working_body);
                        // Papers are appended in the order their Blaise_Paper elements close their
                        // field scan, which is document order.
                        documents.add(current_paper);

                        if (debug) System.out.println("\tBlaise_Paper Added");
                    }
                    break;
                }
        }

        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            traversePaperTree(child);
        }
    }

    /**
     * Parses a given tree for the draft nodes.
     * @param node an XML node to traverse along.
     */
    private void traverseDraftTree(Node node)
    {
        //Draft data
        String draftID = "";
        // Fields absent from the draft element stay "", and the draft is built anyway with an
        // empty comment list if no Blaise_Comment children exist.
        String paperID = "";
        String draft_number = "";
        String title = "";
        String body = "";
        String creation_date = "";
        String isModified = "";
        Vector comments = new Vector();

        // Unlike the paper reader, this loop does not test node types. Whitespace text nodes are
        // named "#text" in DOM, so they match no tag and are passed over.
        NodeList draftList = node.getChildNodes();
        for (int j = 0; j < draftList.getLength(); j++)
        {
            Node draftNode = draftList.item(j);

            String value = draftNode.getNodeName();

            if (value.equals("draftID"))
            {
                if (debug) System.out.print("\t\tdraftID=");
                if (draftNode.getFirstChild() != null) draftID = draftNode.getFirstChild().getNodeValue();
                else draftID = "";
                if (debug) System.out.println(draftID);
            }
            else if (value.equals("paperID"))
            {
                if (debug) System.out.print("\t\tpaperID=");
                if (draftNode.getFirstChild() != null) paperID = draftNode.getFirstChild().getNodeValue();
                else paperID = "";
                if (debug) System.out.println(paperID);
            }
            else if (value.equals("draft_number"))
            {
                if (debug) System.out.print("\t\tdraft_number=");
                if (draftNode.getFirstChild() != null) draft_number = draftNode.getFirstChild().getNodeValue();
                else draft_number = "";
                if (debug) System.out.println(draft_number);
            }
            else if (value.equals("title"))
            {
                if (debug) System.out.print("\t\ttitle=");
                if (draftNode.getFirstChild() != null) title = draftNode.getFirstChild().getNodeValue();
                else title = "";
                if (debug) System.out.println(title);
            }
            else if (value.equals("body"))
            {
                if (debug) System.out.print("\t\tbody=");
                if (draftNode.getFirstChild() != null) body = draftNode.getFirstChild().getNodeValue();
                else body = "";
                if (debug) System.out.println(body);
            }
            else if (value.equals("creation_date"))
            {
                if (debug) System.out.print("\t\tcreation_date=");
                if (draftNode.getFirstChild() != null) creation_date = draftNode.getFirstChild().getNodeValue();
                else creation_date = "";
                if (debug) System.out.println(creation_date);
            }
            else if (value.equals("isModified"))
            {
                if (debug) System.out.print("\t\tisModified=");
                if (draftNode.getFirstChild() != null) isModified = draftNode.getFirstChild().getNodeValue();
                else isModified = "";
                if (debug) System.out.println(isModified);
            }
            else if (value.equals("Blaise_Comment"))
            {
                if (debug) System.out.println("\tFound Blaise_Comment Tag");

                current_comment = null;
                // The nested comment comes back through current_comment, which is cleared first
                // and read right after the call; comments keep their file order.
                traverseCommentTree(draftNode);
                if (current_comment != null) comments.add(current_comment);
            }
        }

        //Now construct Blaise_Draft with the data.
        current_draft = new Blaise_Draft(draftID, paperID,
                draft_number, title,
                body, creation_date,
                comments);
        // isModified is applied through the setter after construction, since the constructor call
        // above does not take it.
        current_draft.setIsModified(isModified);
    }

    /**
     * Parses a given tree for the comment nodes.
     * @param node an XML node to traverse along.
     */
    private void traverseCommentTree(Node node)
    {
        //Comment data
        String commentID = "";
        String paperID = "";
        String graderID = "";
        String draftID = "";
        String isPublic = "";
        String grader_name = "";
        String assigned_grade = "";
        String aspectX = "";
        String aspectY = "";
        String body = "";
        Vector scribbles = new Vector();
        Vector corrections = new Vector();

        // Same matching rules as traverseDraftTree: tags are matched by name, whitespace text
        // nodes match none, absent fields stay "", and a repeated tag keeps its last value.
        NodeList commentList = node.getChildNodes();
        for (int j = 0; j < commentList.getLength(); j++)
        {
            Node commentNode = commentList.item(j);

            String value = commentNode.getNodeName();

            if (value.equals("commentID"))
            {
                if (debug) System.out.print("\t\t\tcommentID=");
                if (commentNode.getFirstChild() != null) commentID = commentNode.getFirstChild().getNodeValue();
                else commentID = "";
                if (debug) System.out.println(commentID);
            }
            else if (value.equals("paperID"))
            {
                if (debug) System.out.print("\t\t\tpaperID=");
                if (commentNode.getFirstChild() != null) paperID = commentNode.getFirstChild().getNodeValue();
                else paperID = "";
                if (debug) System.out.println(paperID);
            }
            else if (value.equals("graderID"))
            {
                if (debug) System.out.print("\t\t\tgraderID=");
                if (commentNode.getFirstChild() != null) graderID = commentNode.getFirstChild().getNodeValue();
                else graderID = "";
                if (debug) System.out.println(graderID);
            }
            else if (value.equals("draftID"))
            {
                if (debug) System.out.print("\t\t\tdraftID=");
                if (commentNode.getFirstChild() != null) draftID = commentNode.getFirstChild().getNodeValue();
                else draftID = "";
                if (debug) System.out.println(draftID);
            }
            else if (value.equals("isPublic"))
            {
                if (debug) System.out.print("\t\t\tisPublic=");
                if (commentNode.getFirstChild() != null) isPublic = commentNode.getFirstChild().getNodeValue();
                else isPublic = "";
                if (debug) System.out.println(isPublic);
            }
            else if (value.equals("grader_name"))
            {
                if (debug) System.out.print("\t\t\tgrader_name=");
                if (commentNode.getFirstChild() != null) grader_name = commentNode.getFirstChild().getNodeValue();
                else grader_name = "";
                if (debug) System.out.println(grader_name);
            }
            else if (value.equals("assigned_grade"))
            {
                if (debug) System.out.print("\t\t\tassigned_grade=");
                if (commentNode.getFirstChild() != null) assigned_grade = commentNode.getFirstChild().getNodeValue();
                else assigned_grade = "";
                if (debug) System.out.println(assigned_grade);
            }
            else if (value.equals("aspect_x"))
            {
                if (debug) System.out.print("\t\t\taspectX=");
                if (commentNode.getFirstChild() != null) aspectX = commentNode.getFirstChild().getNodeValue();
                else aspectX = "";
                if (debug) System.out.println(aspectX);
            }
            else if (value.equals("aspect_y"))
            {
                if (debug) System.out.print("\t\t\taspectY=");
                if (commentNode.getFirstChild() != null) aspectY = commentNode.getFirstChild().getNodeValue();
                else aspectY = "";
                if (debug) System.out.println(aspectY);
            }
            else if (value.equals("body"))
            {
                if (debug) System.out.print("\t\t\tbody=");
                if (commentNode.getFirstChild() != null) body = commentNode.getFirstChild().getNodeValue();
                else body = "";
                if (debug) System.out.println(body);
            }
            else if (value.equals("Scribble"))
            {
                if (debug) System.out.println("\t\t\tFound Scribble Tag");

                // Each Scribble and Correction_Set child is parsed fully by its own helper and
                // kept in file order. An exception from either helper ends the whole parse* call.
                Scribble current_scrib = traverseScribbleTree(commentNode);
                scribbles.add(current_scrib);
            }
            else if (value.equals("Correction_Set"))
            {
                if (debug) System.out.println("\t\t\tFound Correction_Set Tag");

                CorrectionSet current_correct = traverseCorrectionSetTree(commentNode);
                corrections.add(current_correct);
            }
        }

        //Now construct Blaise_Comment with the data.
        current_comment = new Blaise_Comment(commentID, paperID, graderID,
                draftID, isPublic, grader_name,
                assigned_grade, aspectX, aspectY,
                body, scribbles, corrections);
    }

    /**
     * Parses a given tree for the scribble nodes.
     * @param node an XML node to traverse along.
     */
    private Scribble traverseScribbleTree(Node node)
    {
        // Defaults apply when a field element is absent: width 0, black, offset 0, height and
        // xDist 0, and no lines.
        int width = 0;
        Color color = new Color(0, 0, 0);
        int offset = 0;
        double height = 0;
        double xDist = 0;
        Vector lines = new Vector();

        NodeList scribList = node.getChildNodes();

        for (int k = 0; k < scribList.getLength(); k++)
        {
            Node scribNode = scribList.item(k);
            String scrib_val = scribNode.getNodeName();

            if (scrib_val.equals("color"))
            {
                if (debug) System.out.print("\t\t\t\tscrib_color=");
                if (scribNode.getFirstChild() != null)
                {
                    String col = scribNode.getFirstChild().getNodeValue();
                    // The text must hold three "|"-separated integers. Fewer tokens throw
                    // NoSuchElementException, non-integers throw NumberFormatException, and a
                    // component outside 0 to 255 makes the Color constructor throw
                    // IllegalArgumentException; each of these ends the whole parse.
                    StringTokenizer tok = new StringTokenizer(col, "|");
                    String red = tok.nextToken();
                    String green = tok.nextToken();
                    String blue = tok.nextToken();

                    int r = Integer.parseInt(red);
                    int g = Integer.parseInt(green);
                    int b = Integer.parseInt(blue);
                    color = new Color(r, g, b);
                }
                else color = new Color(0, 0, 0);

                if (debug) System.out.println(color.getRed() + "," + color.getGreen() + "," + color.getBlue());
            }
            else if (scrib_val.equals("width"))
            {
                if (debug) System.out.print("\t\t\t\twidth=");
                // An empty width element yields 1, while an absent one leaves the default 0.
                if (scribNode.getFirstChild() != null) width = Integer.parseInt(scribNode.getFirstChild().getNodeValue());
                else width = 1;
                if (debug) System.out.println(width);
            }
            else if (scrib_val.equals("offset"))
            {
                if (debug) System.out.print("\t\t\t\toffset=");
                if (scribNode.getFirstChild() != null) offset = Integer.parseInt(scribNode.getFirstChild().getNodeValue());
                else offset = 0;
                if (debug) System.out.println(offset);
            }
            else if (scrib_val.equals("height"))
            {
                if (debug) System.out.print("\t\t\t\theight=");
                if (scribNode.getFirstChild() != null) height = Double.parseDouble(scribNode.getFirstChild().getNodeValue());
                else height = 0;
                if (debug) System.out.println(height);
            }
            else if (scrib_val.equals("xDist"))
            {
                if (debug) System.out.print("\t\t\t\txDist=");
                if (scribNode.getFirstChild() != null) xDist = Double.parseDouble(scribNode.getFirstChild().getNodeValue());
                else xDist = 0;
                if (debug) System.out.println(xDist);
            }
            else if (scrib_val.equals("lines"))
            {
                if (debug) System.out.print("\t\t\t\tParsing Lines...");

                if (scribNode.getFirstChild() != null)
                {
                    String temp = scribNode.getFirstChild().getNodeValue();

                    //Parse it out into individual line groups first.
                    StringTokenizer tok1 = new StringTokenizer(temp, "#");
                    StringTokenizer tok2;

                    // -1 marks that no start point has been read yet. The first x*y token sets the
                    // start, and each later token adds a ScribbleLine from the previous point, so
                    // n points give n-1 lines. For example "0*0#1*1#2*2#3*3" gives three lines,
                    // and a single point gives none.
                    double prev_x = -1;
                    double prev_y = -1;
                    while (tok1.hasMoreTokens())
                    {
                        // Each point token is split on "*" into x and then y. A token without its
                        // y throws NoSuchElementException, and a non-numeric part throws
                        // NumberFormatException.
                        tok2 = new StringTokenizer((String) tok1.nextElement(), "*");

                        //Set starting point
                        if (prev_x == -1)
                        {
                            prev_x = Double.parseDouble((String) tok2.nextElement());
                            prev_y = Double.parseDouble((String) tok2.nextElement());
                        }

                        //Continue adding lines
                        else
                        {
                            double new_x = Double.parseDouble((String) tok2.nextElement());
                            double new_y = Double.parseDouble((String) tok2.nextElement());
                            lines.add(new ScribbleLine(prev_x, prev_y, new_x, new_y));

                            prev_x = new_x;
                            prev_y = new_y;
                        }
                    }

                    //Use this token first to add into previous.  Then make current
                    //the new previous, continue looping through tokens.
                }

                if (debug) System.out.println("Found " + lines.size() + " Lines.");
            }
        }

        // The constructor takes height before xDist, the reverse of their order in the file; since
        // the reader matches by name, file order does not matter.
        return new Scribble(width, color, offset,
                height, xDist, lines);
    }

    /**
     * Parses a given tree for the correction set nodes.
     * @param node an XML node to traverse along.
     */
    private CorrectionSet traverseCorrectionSetTree(Node node)
    {
        // Defaults apply when a field element is absent: an empty type, black, and no spans.
        String type = "";
        Color color = new Color(0, 0, 0);
        Vector starts = new Vector();
        Vector ends = new Vector();

        NodeList corrList = node.getChildNodes();

        for (int k = 0; k < corrList.getLength(); k++)
        {
            Node corrNode = corrList.item(k);
            String corr_val = corrNode.getNodeName();

            if (corr_val.equals("type"))
            {
                if (debug) System.out.print("\t\t\t\ttype=");
                if (corrNode.getFirstChild() != null) type = corrNode.getFirstChild().getNodeValue();
                else type = "";
                if (debug) System.out.println(type);
            }
            else if (corr_val.equals("corr_color"))
            {
                if (debug) System.out.print("\t\t\t\tcorr_color=");
                if (corrNode.getFirstChild() != null)
                {
                    String col = corrNode.getFirstChild().getNodeValue();
                    StringTokenizer tok = new StringTokenizer(col, "|");
                    String red = tok.nextToken();
                    String green = tok.nextToken();
                    String blue = tok.nextToken();
                    int r = Integer.parseInt(red);
                    int g = Integer.parseInt(green);
                    int b = Integer.parseInt(blue);
                    color = new Color(r, g, b);
                }
                else color = new Color(0, 0, 0);

                if (debug) System.out.println(color.getRed() + "," + color.getGreen() + "," + color.getBlue());
            }
            else if (corr_val.equals("location"))
            {
                if (debug) System.out.print("\t\t\t\tParsing Locations...");
                if (corrNode.getFirstChild() != null)
                {
                    String temp = corrNode.getFirstChild().getNodeValue();

                    // Splitting on "|" yields one "start,end" pair per span; each pair is then
                    // split on "," into its two integers.
                    StringTokenizer tok1 = new StringTokenizer(temp, "|");
                    StringTokenizer tok2;

                    while (tok1.hasMoreTokens())
                    {
                        tok2 = new StringTokenizer((String) tok1.nextElement(), ",");
                        // starts and ends grow together, so index i in each list describes the
                        // same span. For example "1,2|3,4" gives starts [1, 3] and ends [2, 4].
                        starts.add(new Integer((String) tok2.nextElement()));
                        ends.add(new Integer((String) tok2.nextElement()));
                    }
                }

                if (debug) System.out.println("Found " + starts.size() + " Sets.");
            }
        }

        // The constructor here takes type first and color second, followed by the two parallel
        // lists.
        return new CorrectionSet(type, color, starts, ends);
    }

    /**
     * Returns the given string with all XML reserved characters
     * appropriately escaped.
     * @param given the given string to scan and escape
     */
    public String escape(String given)
    {
        // Replaces each of the five XML predefined-entity characters with its entity and keeps
        // every other character. For example "a<b & 'c'" becomes "a&lt;b &amp; &apos;c&apos;".
        // Applying it twice would turn "&lt;" into "&amp;lt;", so each value must be escaped
        // exactly once. A null argument throws NullPointerException at the length call.
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < given.length(); i++)
        {
            char at = given.charAt(i);

            if (at == '<') buffer.append("&lt;");
            else if (at == '>') buffer.append("&gt;");
            else if (at == '&') buffer.append("&amp;");
            else if (at == '\'') buffer.append("&apos;");
            else if (at == '"') buffer.append("&quot;");
            else buffer.append(at);
        }

        return buffer.toString();
    }


    /**
     * Testing
     */
    public static void main(String[] argv)
    {
        // Builds two papers with identical header values and gives only the first one drafts. It
        // then writes both to one file and parses that file back to print the first result.
        Blaise_Paper paper1 = new Blaise_Paper("version 1",
                "1", "2", "3", "4", "Alex", "Sample",
                "000000000", "student@example.example",
                "CSCI", "141", "10", new Vector(),
                "This is the working area.");

        Blaise_Paper paper2 = new Blaise_Paper("version 1",
                "1", "2", "3", "4", "Alex", "Sample",
                "000000000", "student@example.example",
                "CSCI", "141", "10", new Vector(),
                "This is the working area.");

        Blaise_Draft draft1 = new Blaise_Draft("1", "2", "3", "This is the " +
                "title of my draft", "This is the body of my draft.",
                "05-25-03", new Vector());

        Blaise_Draft draft2 = new Blaise_Draft("1", "2", "3", "This is the " +
                "title of my draft", "This is the body of my draft.",
                "05-25-03", new Vector());

        draft1.setIsModified("YES");

        // The three added lines join end to end, so the scribble's path runs through four points.
        Scribble scrib1 = new Scribble(1, new Color(2, 3, 4), 5, 6.0, 7.0);
        scrib1.addLine(0.0, 0.0, 1.0, 1.0);
        scrib1.addLine(1.0, 1.0, 2.0, 2.0);
        scrib1.addLine(2.0, 2.0, 3.0, 3.0);

        CorrectionSet correct1 = new CorrectionSet(new Color(1, 2, 3), "Test Type");
        correct1.add(1, 2);
        correct1.add(3, 4);

        Vector scribbles = new Vector();
        scribbles.add(scrib1);
        // The same objects are added twice, so each saved comment holds two identical Scribble
        // elements and two identical Correction_Set elements, and the draft holds two identical
        // comments.
        scribbles.add(scrib1);

        Vector corrects = new Vector();
        corrects.add(correct1);
        corrects.add(correct1);

        Blaise_Comment comment1 = new Blaise_Comment("1", "2", "3", "4",
                "YES",
                "Grader", "A", "5",
                "6",
                "This is the body",
                scribbles,
                corrects);
        draft1.addComment(comment1);
        draft1.addComment(comment1);


        paper1.addDraft(draft1);
        paper1.addDraft(draft2);

        Vector papers = new Vector();
        papers.add(paper1);
        papers.add(paper2);

        //Parse
        Blaise_XML xml = new Blaise_XML();
        // The write result is ignored. If writing or parsing fails, parse returns an empty Vector
        // and elementAt(0) throws ArrayIndexOutOfBoundsException.
        xml.printPaperToFile("D:\\Blaise\\data\\temp.file", papers);

        Vector result_papers = xml.parse("D:\\Blaise\\data\\temp.file");
        Blaise_Paper res1 = (Blaise_Paper) result_papers.elementAt(0);
        res1.print();
    }
}
