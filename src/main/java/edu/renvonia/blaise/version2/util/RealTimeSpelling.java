/*
 * Checks spelling in a Swing editor as the user types and highlights misspelled words, using a
 * SpellDictionaryHashMap loaded from the configured dictionary and phonetic files.
 * startRealTimeSpelling installs a SpellingHighlighter and registers for caret and context-menu
 * events. After that, each caret move rechecks the word the caret just left and clears the
 * highlight on the word under the caret, while rescan walks the whole document on a background
 * thread. A right-click on a misspelled word selects it and offers suggestions plus Learn and
 * Ignore items, whose actions return through actionPerformed.
 */
package edu.renvonia.blaise.version2.util;

import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.engine.Word;

import edu.renvonia.blaise.version2.util.contextmenu.ContextMenuEvent;
import edu.renvonia.blaise.version2.util.contextmenu.ContextMenuListener;
import edu.renvonia.blaise.version2.util.contextmenu.ContextMenuManager;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Utilities;

public class RealTimeSpelling implements CaretListener, ActionListener, ContextMenuListener {
  private JEditorPane editor;
  private SpellingHighlighter highlighter;
  private static String dictFile = Constants.getDictionaryFile();
  private static String phonetFile = Constants.getPhonetFile();

  /**
   * Stays null when the dictionary files cannot be read; checkSpelling then accepts every word, so
   * nothing is highlighted.
   */
  private SpellDictionaryHashMap spellCheck = null;
  private static final boolean debug = false;

  private int THRESHOLD = 5;

  private JMenuItem add = null;
  private static final String ADD_COMMAND = "_SpellingJTextPane.ADD";
  private JMenuItem ignoreAll = null;
  private static final String IGNORE_ALL_COMMAND = "_SpellingJTextPane.IGNOREALL";

  /**
   * Keys are words to treat as correct; values are always Boolean.TRUE, so only presence matters,
   * and lookup is exact including case.
   */
  private Hashtable ignoredWords = new Hashtable();


  /**
   * A dictionary load failure is printed, not rethrown, and it also skips adding the given ignored
   * words. The menu items are still created.
   */
  public RealTimeSpelling(JEditorPane text, List ignoredWords) {
    editor = text;

    try {
      spellCheck = new SpellDictionaryHashMap(new File(dictFile),
                                              new File(phonetFile));
      if (ignoredWords != null)
        addIgnoredWords(ignoredWords);
    }
    catch (IOException e) {
      System.out.println(e);
    }

    this.add = new JMenuItem("Learn Spelling");
    add.setActionCommand(ADD_COMMAND);
    add.addActionListener(this);
    this.ignoreAll = new JMenuItem("Ignore Spelling");
    ignoreAll.setActionCommand(IGNORE_ALL_COMMAND);
    ignoreAll.addActionListener(this);
  }

  public RealTimeSpelling(JEditorPane text) {
    this(text, null);
  }

  /**
   * The highlighter must be installed before rescan, because the rescan thread clears and fills
   * that object.
   */
  public void startRealTimeSpelling() {
    editor.addCaretListener(this);
    ContextMenuManager.addContextMenuListener(this, editor, 0);
    highlighter = new SpellingHighlighter();
    editor.setHighlighter(highlighter);

    if (editor.getDocument().getLength() > 0)
      rescan();
  }

  /**
   * Clearing canRescan stops a running rescan at its next word. Installing the default highlighter
   * also stops addIgnoredWords from starting new rescans.
   */
  public void stopRealTimeSpelling() {
    this.canRescan = false;
    editor.removeCaretListener(this);
    ContextMenuManager.removeContextMenuListener(this, editor, 0);
    highlighter.removeAllMisspellings();
    editor.setHighlighter(new DefaultHighlighter());
  }

  /**
   * Caret offset from the previous caretUpdate; it is set in finally, so it advances even when a
   * text lookup fails.
   */
  private int oldDot = 0;
  public void caretUpdate(CaretEvent e) {
    // Caret events caused by this class's own edits only repaint and do not re-mark words.
    if (replacingSelection) {
      editor.repaint();
      return;
    }
    int dot = e.getDot();
    try {
      boolean mark = false;
      RTSWord rtsword = null;

      // A jump of more than one position treats the old word as finished and rechecks it. A
      // one-step move rechecks only when shouldCheck sees that a word boundary was crossed.
      if (Math.abs(oldDot - dot) > 1) {
        rtsword = getWordPosition(oldDot);
        mark = true;
      }
      else {
        rtsword = shouldCheck(dot, oldDot);
        mark = (rtsword != null);
      }

      if (mark) {
        int start = rtsword.wordStart;
        int end = rtsword.wordEnd;
        int length = end - start;
        if (length > 0) {
          String word = editor.getDocument().getText(start, length);
          markSpellAttribute(start, length, checkSpelling(word));
        }
      }

      // The word under the new caret is marked correct, so it is not flagged while it is still
      // being typed.
      rtsword = getWordPosition(dot);
      int start = rtsword.wordStart;
      int end = rtsword.wordEnd;
      int length = end - start;
      if (length > 0)
        markSpellAttribute(start, end - start, true);
    }
    catch (BadLocationException ex) {
      editor.repaint();
      return;
    }
    finally {
      oldDot = dot;
    }
  }

  /**
   * Half-open range of document offsets; equal ends mean no word.
   */
  class RTSWord {
    public int wordStart;
    public int wordEnd;
    ;
  }

  /**
   * Returns an empty range at pos when the text beside pos is only space or punctuation other than
   * apostrophes. The other cases depend on whether pos has a character on both sides, only before
   * it, or only after it. A document of length 0 or 1 with pos 0 falls through to the empty range.
   */
  private RTSWord getWordPosition(int pos) throws BadLocationException {
    // returns the word where pos is located
    RTSWord word = new RTSWord();
    word.wordEnd = pos;
    word.wordStart = pos;

    Document doc = editor.getDocument();
    int length = doc.getLength();

    // Check and see if the current area is between spaces, is so, don't
    // check it since it is where we're actively typing (doing edits)
    if (pos - 1 >= 0 && pos + 1 < length) {
      if (searchP.matcher(doc.getText(pos - 1, 2)).
          matches()) {
        return word;
      }

      int start = 0;
      int end = 0;

      // The window holds the characters before and at pos. For example, in "cat dog" with pos 3,
      // the window "t " matches the letter-then-space pattern, so the range becomes 0 to 3, "cat".
      String s = editor.getDocument().getText(pos - 1, 2);

      // Checks to see if there is a character and whitespace (the character
      // was just followed by a space.)
      if (AWSSearchP.matcher(s).matches()) {

        // Check to see if this is an apostrophe, if so then we back up
        // to the appropriate word

        start = Utilities.getPreviousWord(editor, firstNonApos(pos));
        end = Utilities.getWordEnd(editor, start);
      }
      else {
        // no Alnum followed.. check followed by space and alnum (alnum may be start of word)

        start = Utilities.getWordStart(editor, pos);
        // Otherwise the word is the one containing pos, measured from its start.
        end = Utilities.getWordEnd(editor, start);
      }
      word.wordStart = start;
      word.wordEnd = end;
      return word;
    }
    // At or next to the document end, only the preceding character is tested, and the word start
    // is searched from the last non-apostrophe at or before pos - 1.
    if (pos - 1 >= 0 && pos + 1 >= length) {
      // near the end of the document
      if (searchP.matcher(doc.getText(pos - 1, 1)).matches()) {
        return word;
      }
      word.wordStart = Utilities.getWordStart(editor, firstNonApos(pos - 1));
      word.wordEnd = Utilities.getWordEnd(editor, word.wordStart);
      return word;
    }
    // At offset 0 any word must begin at the document start.
    if (pos + 1 < length && pos - 1 < 0) {
      // at the start of the document
      if (searchP.matcher(doc.getText(pos, 1)).matches()) {
        return word;
      }
      word.wordStart = 0;
      word.wordEnd = Utilities.getWordEnd(editor, 0);
      return word;
    }

    return word;
  }

  /**
   * Walks left past apostrophes and returns the first other offset, or 0 if only apostrophes
   * remain.
   */
  private int firstNonApos(int pos) throws BadLocationException {
    for (int i = pos; i >= 0; i--) {
      String s = editor.getDocument().getText(i, 1);
      if (!s.equals("'"))
        return i;
    }
    return 0;
  }

  /**
   * Returns the word around oldDot when a one-step move just finished a word, otherwise null.
   * Moving right, a letter or apostrophe then space or punctuation at oldDot - 1 marks a word end.
   * Moving left or staying, space or punctuation then a letter at dot marks a word start.
   */
  private RTSWord shouldCheck(int dot, int oldDot) throws
      BadLocationException {
    int length = editor.getDocument().getLength();
    editor.repaint();
    if (dot == length && oldDot >= length)
      return null;

    if (dot > oldDot) {
      // dot moved right
      if (AWSSearchP.matcher(editor.getDocument().getText(oldDot - 1, 2)).
          matches()) {
        return this.getWordPosition(oldDot);
      }
    }
    else {
      // dot moved left
      if (WSASearchP.matcher(editor.getDocument().getText(dot, 2)).
          matches()) {
        return this.getWordPosition(oldDot);
      }
    }

    return null;
  }

  // we don't highlight the following characters for now

  private final static String searchRE = "(\\p{Space}*|[\\p{Punct}&&[^']]*)";
  /**
   * Matches text that is all whitespace or all non-apostrophe punctuation, including the empty
   * string; such text is never highlighted.
   */
  private final static Pattern searchP = Pattern.compile(searchRE);
  // words followed by spaces
  private final static String aws = "(\\p{Alnum}|\')(\\p{Space}*|[\\p{Punct}&&[^\']]*)";
  /**
   * On a two-character window, this matches a letter, digit or apostrophe followed by one space or
   * non-apostrophe punctuation character.
   */
  private final static Pattern AWSSearchP = Pattern.compile(aws);
  // spaces followed by a word
  private final static String wsa = "(\\p{Space}*|[\\p{Punct}&&[^\']]*)(\\p{Alnum}|\')";
  private final static Pattern WSASearchP = Pattern.compile(wsa);

  /**
   * A correct or empty word gives an empty array. A misspelled word is selected and unhighlighted
   * first, so a chosen suggestion replaces exactly that selection.
   */
  public JMenuItem[] getContextMenuItems(ContextMenuEvent e) {
    e.getX();
    e.getY();
    // convert to textposition
    int offset = editor.viewToModel(new Point(e.getX(), e.getY()));
    List list = null;
    try {
      RTSWord rtsword = getWordPosition(offset);
      int length = rtsword.wordEnd - rtsword.wordStart;
      if (length > 0) {
        String word = editor.getDocument().getText(rtsword.wordStart, length);
        if (checkSpelling(word))
          return new JMenuItem[0];
        selectAndSpellOff(rtsword.wordStart, rtsword.wordEnd);
        list = spellCheck.getSuggestions(word, THRESHOLD);
        return getPopup(list);
      }
    }
    catch (BadLocationException ex) {
      System.out.println(ex);
    }

    return new JMenuItem[0];
  }

  /**
   * Suggestions come first, or a disabled placeholder when there are none, followed by a separator
   * and the shared Learn and Ignore items.
   */
  private JMenuItem[] getPopup(List suggestions) {
    ArrayList items;

    if (suggestions.size() > 0) {
      items = buildPopupWords(suggestions);
    }
    else {
      JMenuItem none = new JMenuItem(
          "<html><i>No Spelling Suggestions</i></html>");

      none.setEnabled(false);
      items = new ArrayList();
      items.add(none);
    }
    items.add(ContextMenuManager.Separator);
    items.add(add);
    items.add(ignoreAll);

    return (JMenuItem[]) items.toArray(new JMenuItem[items.size()]);
  }

  /**
   * Takes at most nine suggestions from the front of the list, removing them, and nests the rest
   * under More Suggestions by recursion. For example, 23 suggestions give 9 items plus a submenu
   * of 9 with its own submenu of the last 5. The passed list ends up empty.
   */
  private ArrayList buildPopupWords(List suggestions) {
    ArrayList popup = new ArrayList();
    boolean more = false;
    if (suggestions != null) {
      int size = suggestions.size();
      if (size > 9) {
        size = 9;
        more = true;
      }

      Word w;
      JMenuItem item;

      for (int i = 0; i < size; i++) {
        w = (Word) suggestions.remove(0);
        item = new JMenuItem(w.toString());
        // No action command is set, so actionPerformed receives the item's text, which is the
        // suggested word.
        item.addActionListener(this);
        popup.add(item);
      }

      if (more) {
        ArrayList popup2 = buildPopupWords(suggestions);
        JMenu p2 = new JMenu("More Suggestions");
        size = popup2.size();
        for (int i = 0; i < size; i++) {
          item = (JMenuItem) popup2.get(i);
          p2.add(item);
        }
        popup.add(p2);
      }
    }
    return popup;
  }

  private void selectAndSpellOff(int start, int end) throws
      BadLocationException {
    // The selection lets Learn and Ignore read the word back with getSelectedText.
    editor.select(start, end);
    markSpellAttribute(start, (end - start), true);
  }

  private boolean replacingSelection = false;

  /**
   * Learn adds the selection to the dictionary and Ignore adds it to the ignore table; both then
   * clear every highlight of that word. Any other command is a suggestion, and it replaces the
   * selection.
   */
  public void actionPerformed(ActionEvent e) {

    String command = e.getActionCommand();
    if (command.equals(ADD_COMMAND)) {
      String selection = editor.getSelectedText();
      if (selection != null) {
        this.spellCheck.addWord(selection);
        rescanWord(selection, true);
        editor.repaint();
      }
    }
    else if (command.equals(IGNORE_ALL_COMMAND)) {
      String selection = editor.getSelectedText();
      if (selection != null) {
        rescanWord(selection, true);
        ignoredWords.put(selection, Boolean.TRUE);
        editor.repaint();
      }
    }
    else {
      replacingSelection = true;
      editor.replaceSelection(command);
      replacingSelection = false;
      editor.repaint();
    }
  }

  /**
   * Marks each whole-word occurrence. In "teh tehx teh", rescanning "teh" touches offsets 0 and 9
   * but not the one inside "tehx".
   */
  public void rescanWord(String word, boolean correct) {
    try {
      Document doc = editor.getDocument();
      Pattern pattern = Pattern.compile("\\b(" + Pattern.quote(word) + ")\\b");
      Matcher matcher = pattern.matcher(
          doc.getText(0, doc.getLength()));
      int length = word.length();
      replacingSelection = true;

      while (matcher.find()) {
        int start = matcher.start();
        markSpellAttribute(start, length, correct);
      }
    }
    catch (BadLocationException e) {}
    finally {
      replacingSelection = false;
    }
  }

  /**
   * Cleared by stopRealTimeSpelling to end a running rescan; each rescan call sets it again.
   */
  private volatile boolean canRescan = true;
  /**
   * On a new thread, clears all highlights, then steps from word to word with getNextWord and
   * highlights each word that fails checkSpelling. The loop ends when the flag is cleared or a
   * lookup throws BadLocationException.
   */
  public void rescan() {
    canRescan = true;
    Thread t = new Thread(new Runnable() {
      public void run() {
        highlighter.removeAllMisspellings();
        int offset = 0;
        RTSWord word;
        Document doc = editor.getDocument();
        try {
          word = getWordPosition(offset);
          while (word.wordEnd <= doc.getLength() && canRescan) {

            if (!(word.wordEnd == word.wordStart)) {
              String text = doc.getText(word.wordStart,
                                        (word.wordEnd - word.wordStart));
              if (!checkSpelling(text) && !searchP.matcher(text).matches()) {
                highlighter.addMisspelling(word.wordStart, word.wordEnd);
              }
            }

            offset = word.wordEnd;
            offset = Utilities.getNextWord(editor, offset);
            word = getWordPosition(offset);
          }
        }
        catch (BadLocationException e) {
          // ignore
        }
      }
    });
    t.start();
  }

  /**
   * The first element that is not a String throws IllegalArgumentException, and any earlier
   * elements stay stored. A rescan follows only while the spelling highlighter is installed.
   */
  public void addIgnoredWords(List w) {
    int size = w.size();
    for (int i = 0; i < size; i++) {
      if (w.get(i) instanceof String) {
        ignoredWords.put(w.get(i), Boolean.TRUE);
      }
      else {
        throw new IllegalArgumentException(
            "List may only contain Strings");
      }
    }
    if (editor.getHighlighter() == highlighter)
      rescan();
  }

  public List getIgnoredWords() {
    return new ArrayList(ignoredWords.keySet());
  }

  /**
   * A word counts as correct when no dictionary loaded, when the dictionary accepts it, or when it
   * is in the ignore table.
   */
  private boolean checkSpelling(String word) {
    if (spellCheck == null || spellCheck.isCorrect(word))
      return true;
    if (ignoredWords.get(word) != null)
      return true;
    return false;
  }

  /**
   * When correct is true, clears the highlight at start. Otherwise adds a highlight from start to
   * start + length, unless that text is only space or punctuation.
   */
  private void markSpellAttribute(int start, int length, boolean correct) throws
      BadLocationException {
    if (correct)
      highlighter.removeMisspelling(start);
    else {

      if (searchP.matcher(editor.getText(start, length)).matches()) {
        return;
      }

      highlighter.addMisspelling(start, start + length);
    }
  }

  /**
   * Demo window in which the checkbox starts and stops checking on a text pane.
   */
  public static void main(String[] argv) {
    JFrame frame = new JFrame();
    final JTextPane p = new JTextPane();
    final RealTimeSpelling rts = new RealTimeSpelling(p);
    frame.getContentPane().add(new JScrollPane(p), BorderLayout.CENTER);
    JPanel panel = new JPanel();
    JCheckBox box = new JCheckBox("Check spelling as you type...");
    box.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == e.SELECTED) {
          rts.startRealTimeSpelling();
        }
        else {
          rts.stopRealTimeSpelling();
        }
      }
    });
    panel.add(box);
    frame.getContentPane().add(panel, BorderLayout.NORTH);
    frame.setSize(400, 400);
    frame.setTitle("Spelling Tech Demo");
    frame.setVisible(true);
  }
}
