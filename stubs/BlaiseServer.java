/*
 * Stand-in for the Blaise server, which cannot be had.  It answers every command that
 * transmission.TransmissionHandler sends, doing the work on data kept in memory, seeded from
 * stubs/blaise-data.props (a university, a grader, a writer, their courses, assignments and
 * draft structures).  Papers that are submitted, checked in or staged live only as long as it runs.
 *
 * Start it from the repository root after the project is compiled:
 *     java -cp target/classes stubs/BlaiseServer.java [data file]
 * It listens on localhost at the port and paths of graderAddress/writerAddress in blaise.props.
 *
 * Wire format: the project's own transmission classes.  A text request (submit()) posts the query
 * Properties and gets a ResultWriter text; a binary request (submitBinary(), Content-Type
 * application/octet-stream) posts a DualByteArray of the Properties and maybe a paper, and gets a
 * DualByteArray whose first entry holds "status" (SUCCESS/FAILURE) and "message" (a ResultWriter
 * text) and whose further entries are papers (BlaiseFile.paperToByteArray).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import edu.renvonia.blaise.version2.documents.BlaiseFile;
import edu.renvonia.blaise.version2.documents.Blaise_Draft;
import edu.renvonia.blaise.version2.documents.Blaise_Paper;
import edu.renvonia.blaise.version2.transmission.DualByteArray;
import edu.renvonia.blaise.version2.transmission.Encryption;
import edu.renvonia.blaise.version2.transmission.ResultWriter;
import edu.renvonia.blaise.version2.util.Constants;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

public class BlaiseServer {

    /** A reply: the text (ResultWriter) and, for binary replies, the papers. */
    static class Reply {
        boolean status;
        String text;
        List<Blaise_Paper> papers = new ArrayList<>();
        Reply(boolean status, String header, String body) {
            this.status = status;
            this.text = new ResultWriter(status, header, body).toString();
        }
    }

    /** A failed command: its message goes back as a FAILURE reply. */
    static class Failure extends Exception {
        Failure(String message) { super(message); }
    }

    /** A stored paper and whether its latest drafts are graded. */
    static class Paper {
        Blaise_Paper bp;
        boolean graded;
    }

    /** A graded paper held back until the grader releases it. */
    static class Staging {
        long id;
        long paperID;
        Blaise_Paper bp;
        String status = "INCOMPLETE";
    }

    final Properties data;
    final Map<Long, Paper> papers = new TreeMap<>();
    final Map<Long, Staging> stagings = new TreeMap<>();
    long nextPaperID = 1, nextDraftID = 1, nextStagingID = 1;

    /** kind ("grader"/"writer") and ID of the user of the current request */
    String callerKind;
    String callerID;

    BlaiseServer(Properties data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/blaise-data.props")) {
            data.load(in);
        }
        BlaiseServer server = new BlaiseServer(data);
        System.setProperty("sun.net.httpserver.nodelay", "true"); // answers without the 40 ms wait of Nagle's algorithm
        URL grader = new URL(Constants.getGraderAddress());
        URL writer = new URL(Constants.getWriterAddress());
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", grader.getPort()), 0);
        http.createContext(grader.getPath(), server::handle);
        if (!writer.getPath().equals(grader.getPath()))
            http.createContext(writer.getPath(), server::handle);
        http.start();
        System.out.println("Blaise stand-in server: grader at " + grader + ", writer at " + writer);
    }

    // ---------------------------------------------------------------- HTTP

    synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, "text/plain", DualByteArray.toBytes("Blaise stand-in server\n"));
                return;
            }
            byte[] in = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean binary = type != null && type.startsWith("application/octet-stream");
            Properties p;
            Blaise_Paper paper = null;
            if (binary) {
                p = DualByteArray.toProperties(DualByteArray.extractFirst(in));
                if (DualByteArray.getNumEntries(in) > 0)
                    paper = BlaiseFile.byteArrayToPaper(DualByteArray.extractSecond(in));
            } else {
                p = new Properties();
                p.load(new ByteArrayInputStream(in));
            }
            Reply r;
            try {
                r = command(p, paper);
            } catch (Failure f) {
                r = new Reply(false, "", f.getMessage());
            }
            System.out.println(p.getProperty("command") + " (" + p.getProperty("myUserName", p.getProperty("userName"))
                + ") -> " + (r.status ? "SUCCESS" : "FAILURE: " + r.text.substring(r.text.lastIndexOf('\n') + 1)));
            if (!binary) {
                send(ex, "text/plain; charset=UTF-8", DualByteArray.toBytes(r.text));
                return;
            }
            Properties rp = new Properties();
            rp.setProperty("status", r.status ? "SUCCESS" : "FAILURE");
            rp.setProperty("message", r.text);
            DualByteArray dba = new DualByteArray(rp);
            for (Blaise_Paper bp : r.papers)
                dba.add(BlaiseFile.paperToByteArray(bp));
            send(ex, "application/octet-stream", dba.getSizeNDualByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    static void send(HttpExchange ex, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    // ---------------------------------------------------------------- commands

    Reply command(Properties p, Blaise_Paper paper) throws Failure, IOException {
        String command = p.getProperty("command", "");
        if (command.equals("validateGraderLogin") || command.equals("validateWriterLogin")) {
            String kind = command.equals("validateGraderLogin") ? "grader" : "writer";
            String id = login(kind, p.getProperty("userName"), p.getProperty("password"), p.getProperty("universityID"));
            if (id == null)
                throw new Failure("Unknown user name " + p.getProperty("userName") + ".");
            if (!field(kind, id, "ePass").equals(p.getProperty("password")))
                throw new Failure("Wrong password for " + p.getProperty("userName") + ".");
            return new Reply(true, "", id);
        }
        // every other command needs a valid login
        callerKind = "grader";
        callerID = validLogin("grader", p);
        if (callerID == null) {
            callerKind = "writer";
            callerID = validLogin("writer", p);
        }
        if (callerID == null)
            throw new Failure("Not logged in: invalid user name or password.");

        switch (command) {
        case "getGrader":
            return table("grader", "graderID", existing("grader", p.getProperty("graderID")),
                "graderID", "creationDate", "universityID", "firstName", "lastName", "userName", "email",
                "status", "similarityCheckedDate");
        case "getWriter":
            return table("writer", "writerID", existing("writer", p.getProperty("writerID")),
                "writerID", "universityID", "creationDate", "firstName", "lastName", "userName", "email",
                "studentIdentifier", "userNameType");
        case "getWriterAsGraderID":
            return idList(select("writerAsGrader", "writerID", p.getProperty("writerID")));
        case "getCourseID":
            return idList(callerCourses());
        case "getCourse":
            return table("course", "courseID", ids("course", p.getProperty("courseID")),
                "courseID", "contactInfo", "universityID", "dept", "number", "section", "semester", "year",
                "numberGraders", "isCurrent");
        case "getAssignID":
            return idList(select("assignment", "courseID", p.getProperty("courseID")));
        case "getAssignment":
            return table("assignment", "assignID", ids("assignment", p.getProperty("assignID")),
                "assignID", "courseID", "name", "numDrafts", "assignNum");
        case "getDraftStructureID":
            return idList(select("draftStructure", "assignID", p.getProperty("assignID")));
        case "getDraftStructure":
            return table("draftStructure", "draftStructureID", ids("draftStructure", p.getProperty("draftStructureID")),
                "draftStructureID", "draftNum", "noChangeDate", "assignID", "gradingType");
        case "submitPaper":
            return submitPaper(paper);
        case "getPaperID":
            return idList(searchPapers(p, false));
        case "getPaperUngradedID":
            return idList(searchPapers(p, true));
        case "getPaperHeader":
        case "getPaperFull":
        case "checkOutPaper": {
            Reply r = new Reply(true, "", "");
            for (String id : list(p.getProperty("paperID")))
                r.papers.add(visiblePaper(id).bp);
            return r;
        }
        case "checkInPaper": {
            Paper sp = gradablePaper(paperOf(paper));
            sp.bp = paper;
            sp.graded = true;
            return new Reply(true, "", "Paper " + paper.getPaperID() + " checked in.");
        }
        case "stagePaper":
            return stagePaper(paper);
        case "getStagingID": {
            List<String> courses = list(p.getProperty("courseID"));
            List<String> found = new ArrayList<>();
            for (Staging s : stagings.values()) {
                Paper sp = papers.get(s.paperID);
                if (canGrade(sp) && courses.contains(sp.bp.getCourseID())
                    && (p.getProperty("status") == null || p.getProperty("status").equals(s.status)))
                    found.add(Long.toString(s.id));
            }
            return idList(found);
        }
        case "sendStagedPaper": {
            List<Staging> send = new ArrayList<>();
            for (String id : list(p.getProperty("stagingID"))) {
                Staging s = stagings.get(parseID(id));
                if (s == null || !canGrade(papers.get(s.paperID)))
                    throw new Failure("Unknown staging ID " + id + ".");
                if (!s.status.equals("INCOMPLETE"))
                    throw new Failure("Staged paper " + s.paperID + " was already sent.");
                send.add(s);
            }
            for (Staging s : send) {
                papers.get(s.paperID).bp = s.bp;
                s.status = "COMPLETE";
            }
            return new Reply(true, "", send.size() + " staged papers sent.");
        }
        default:
            throw new Failure("Unknown command " + command + ".");
        }
    }

    /** submitPaper: stores a writer's paper, giving IDs to a new paper and to its new drafts. */
    Reply submitPaper(Blaise_Paper paper) throws Failure {
        if (!callerKind.equals("writer"))
            throw new Failure("Only writers can submit papers.");
        if (paper == null)
            throw new Failure("No paper was sent.");
        if (!list(field("course", paper.getCourseID(), "writers")).contains(callerID))
            throw new Failure("You are not registered in course " + paper.getCourseID() + ".");
        if (select("assignment", "courseID", paper.getCourseID()).indexOf(paper.getAssignmentID()) < 0)
            throw new Failure("Unknown assignment " + paper.getAssignmentID() + " for this course.");
        Paper sp;
        String newPaperID = "";
        if (paper.getPaperID().equals("")) {
            sp = new Paper();
            newPaperID = Long.toString(nextPaperID++);
            paper.setPaperID(newPaperID);
            papers.put(parseID(newPaperID), sp);
        } else {
            sp = papers.get(parseID(paper.getPaperID()));
            if (sp == null || !sp.bp.getWriterID().equals(callerID))
                throw new Failure("Unknown paper " + paper.getPaperID() + ".");
        }
        paper.setWriterID(callerID);
        StringBuilder body = new StringBuilder(newPaperID);
        for (Object o : paper.getDrafts()) {
            Blaise_Draft d = (Blaise_Draft) o;
            if (d.getDraftID().equals("")) {
                d.setDraftID(Long.toString(nextDraftID++));
                body.append(ResultWriter.DELIMITER).append(d.getDraftID());
                sp.graded = false; // a new draft waits for its grade
            }
            d.setPaperID(paper.getPaperID());
        }
        sp.bp = paper;
        return new Reply(true, "", body.toString());
    }

    /** stagePaper: keeps a graded paper back until sendStagedPaper releases it. */
    Reply stagePaper(Blaise_Paper paper) throws Failure {
        Paper sp = gradablePaper(paperOf(paper));
        Staging s = null;
        for (Staging t : stagings.values())
            if (t.paperID == parseID(paper.getPaperID()) && t.status.equals("INCOMPLETE"))
                s = t;
        if (s == null) {
            s = new Staging();
            s.id = nextStagingID++;
            s.paperID = parseID(paper.getPaperID());
            stagings.put(s.id, s);
        }
        s.bp = paper;
        sp.graded = true;
        return new Reply(true, "", "Paper " + paper.getPaperID() + " staged.");
    }

    /** searchPapers: the IDs of the visible papers that pass every filter that was sent. */
    List<String> searchPapers(Properties p, boolean ungradedOnly) {
        List<String> found = new ArrayList<>();
        String completed = p.getProperty("completed");
        for (Map.Entry<Long, Paper> e : papers.entrySet()) {
            Paper sp = e.getValue();
            Blaise_Paper bp = sp.bp;
            if (!canSee(sp)
                || ((ungradedOnly || "N".equals(completed)) && sp.graded)
                || ("Y".equals(completed) && !sp.graded)
                || (p.getProperty("courseID") != null && !p.getProperty("courseID").equals(bp.getCourseID()))
                // "All Courses" of a grader are his current ones, the only ones the portal knows
                || (p.getProperty("courseID") == null && callerKind.equals("grader")
                    && !field("course", bp.getCourseID(), "isCurrent").equals("Y"))
                || (p.getProperty("assignID") != null && !list(p.getProperty("assignID")).contains(bp.getAssignmentID()))
                || !startsWith(bp.getLast(), p.getProperty("lastName"))
                || !startsWith(bp.getStudentIdentifier(), p.getProperty("studentIdent"))
                || !startsWith(bp.getEmail(), p.getProperty("email")))
                continue;
            if (p.getProperty("writerAsGraderID") != null) {
                boolean peer = false;
                for (String wag : list(p.getProperty("writerAsGraderID")))
                    peer |= field("writerAsGrader", wag, "writerID").equals(callerID)
                        && field("writerAsGrader", wag, "courseID").equals(bp.getCourseID())
                        && !bp.getWriterID().equals(callerID);
                if (!peer)
                    continue;
            }
            found.add(e.getKey().toString());
        }
        return found;
    }

    // ---------------------------------------------------------------- rights

    /** the courses the caller grades or writes in */
    List<String> callerCourses() {
        List<String> courses = new ArrayList<>();
        for (String c : ids("course", null))
            if (list(field("course", c, callerKind + "s")).contains(callerID))
                courses.add(c);
        return courses;
    }

    /** a grader sees the papers of the courses he grades; a writer his own and those he grades as a peer */
    boolean canSee(Paper sp) {
        String course = sp.bp.getCourseID();
        if (callerKind.equals("grader"))
            return list(field("course", course, "graders")).contains(callerID);
        if (sp.bp.getWriterID().equals(callerID))
            return true;
        for (String wag : select("writerAsGrader", "writerID", callerID))
            if (field("writerAsGrader", wag, "courseID").equals(course))
                return true;
        return false;
    }

    /** the papers a user may grade: those he sees, but not his own */
    boolean canGrade(Paper sp) {
        return canSee(sp) && !(callerKind.equals("writer") && sp.bp.getWriterID().equals(callerID));
    }

    Paper gradablePaper(String id) throws Failure {
        Paper sp = visiblePaper(id);
        if (!canGrade(sp))
            throw new Failure("You may not grade paper " + id + ".");
        return sp;
    }

    Paper visiblePaper(String id) throws Failure {
        Paper sp = id.matches("\\d+") ? papers.get(parseID(id)) : null;
        if (sp == null || !canSee(sp))
            throw new Failure("Unknown paper " + id + ".");
        return sp;
    }

    static String paperOf(Blaise_Paper paper) throws Failure {
        if (paper == null)
            throw new Failure("No paper was sent.");
        return paper.getPaperID();
    }

    // ---------------------------------------------------------------- data

    /** the ID of the user of that kind whose name and university match, or null */
    String login(String kind, String userName, String ePass, String universityID) {
        for (String id : ids(kind, null))
            if (field(kind, id, "userName").equals(userName) && field(kind, id, "universityID").equals(universityID)
                && data.containsKey("university." + universityID + ".name"))
                return id;
        return null;
    }

    /** the ID of the user named by myUserName/myEPass/myUniversityID, or null */
    String validLogin(String kind, Properties p) {
        String id = login(kind, p.getProperty("myUserName"), p.getProperty("myEPass"), p.getProperty("myUniversityID"));
        return id != null && field(kind, id, "ePass").equals(p.getProperty("myEPass")) ? id : null;
    }

    String field(String kind, String id, String name) {
        if (name.equals("ePass"))
            return Encryption.encryptPassword(field(kind, id, "password"));
        if (kind.equals("course") && name.equals("numberGraders"))
            return Integer.toString(list(field(kind, id, "graders")).size());
        return data.getProperty(kind + "." + id + "." + name, "");
    }

    /** the IDs of the records of a kind, all of them or those of the ",,," list that exist */
    List<String> ids(String kind, String only) {
        TreeSet<Long> all = new TreeSet<>();
        for (String key : data.stringPropertyNames()) {
            String[] k = key.split("\\.");
            if (k.length == 3 && k[0].equals(kind) && k[1].matches("\\d+"))
                all.add(Long.parseLong(k[1]));
        }
        List<String> ids = new ArrayList<>();
        for (Long id : all)
            if (only == null || list(only).contains(id.toString()))
                ids.add(id.toString());
        return ids;
    }

    /** the records of the ",,," list, failing when one does not exist */
    List<String> existing(String kind, String only) throws Failure {
        List<String> ids = ids(kind, only);
        if (ids.size() != list(only).size())
            throw new Failure("Unknown " + kind + " " + only + ".");
        return ids;
    }

    /** the IDs of the records of a kind whose field is one of the ",,," list */
    List<String> select(String kind, String name, String values) {
        List<String> ids = new ArrayList<>();
        for (String id : ids(kind, null))
            if (list(values).contains(field(kind, id, name)))
                ids.add(id);
        return ids;
    }

    static List<String> list(String s) {
        if (s == null || s.equals(""))
            return new ArrayList<>();
        return Arrays.asList(s.split(s.contains(ResultWriter.DELIMITER) ? ResultWriter.DELIMITER : ","));
    }

    static long parseID(String id) throws Failure {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new Failure("Not an ID: " + id);
        }
    }

    static boolean startsWith(String value, String prefix) {
        return prefix == null || value.toLowerCase().startsWith(prefix.toLowerCase());
    }

    Reply table(String kind, String idColumn, List<String> ids, String... columns) {
        StringBuilder body = new StringBuilder();
        for (String id : ids) {
            if (body.length() > 0)
                body.append('\n');
            for (int i = 0; i < columns.length; i++) {
                if (i > 0)
                    body.append(ResultWriter.DELIMITER);
                body.append(columns[i].equals(idColumn) ? id : field(kind, id, columns[i]));
            }
        }
        return new Reply(true, String.join(ResultWriter.DELIMITER, columns), body.toString());
    }

    static Reply idList(List<String> ids) {
        return new Reply(true, "", String.join(ResultWriter.DELIMITER, ids));
    }
}
