package edu.renvonia.blaise.version2.util.find;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

/**
 * Finds occurrences of text within a Document.
 * Uses the Quick Search algorithm.
 * This implementation doesn't handle very big documents yet-- it grabs the
 * whole range being searched as one Segment and tries to find
 * the pattern in that segment.
 * Segment.partialReturn is not used.
 * 
 * @see JTextComponent
 * @see Document
 *
 */
public class DocumentFind  {
    
    private Document document;
    
    /**
     * When ignoring case this holds the lowercased pattern, and patternWithCase keeps the text as
     * given so the table can be rebuilt if the case setting changes.
     */
    private char [] pattern;
    private String patternWithCase;
    private int pLength;
    
    /**
     * Shift table built by setPattern. It stays null until a pattern is set, and findNext checks
     * for that.
     */
    private CharIntMap table;
    
    private boolean ignoreCase = true;
    
    /**
     * A compile-time constant, so when false the compiler drops the debug prints entirely.
     */
    private static final boolean debug = true;
    
    /**
     * Create a new DocumentFind that can be used to find text within
     * the specified document.
     * @param d the Document to search within
     */
    public DocumentFind(Document d) {
        setDocument(d);
    }
    
    /**
     * Gets the Document that this DocumentFind is working on.
     * @return the Document that this DocumentFind is working on
     */
    public Document getDocument() {
        return document;
    }
    
    /**
     * Sets the Document that this DocumentFind should be working on.
     * @param d the Document that this DocumentFind is should work on
     */
    public void setDocument(Document d) {
        this.document = d;
    }
    
    /**
     * Sets whether this DocumentFind should ignore case when searching.
     * If a pattern has already been set, it is set again with the new
     * case setting, so setIgnoreCase can be called
     * before or after the pattern is set.
     * @param c true if this DocumentFind should ignore case when searching,
     * false if not
     */
    public void setIgnoreCase(boolean c) {
        // The table is rebuilt only on an actual change, and from patternWithCase, because pattern
        // may already be lowercased.
        if (c != this.ignoreCase) {
            this.ignoreCase = c;
            if (patternWithCase != null) {
                setPattern(patternWithCase);
            }
        }
    }
    
    /**
     * Returns true if this DocumentFind is ignoring case; false if not.
     * @return true if this DocumentFind is ignoring case; false if not
     */
    public boolean isIgnoreCase() {
        return this.ignoreCase;
    }
    
    /**
     * Sets the pattern this DocumentFind will search for.  Can be called
     * before or after setIgnoreCase.
     * @param p the String for which this DocumentFind will search
     */
    public void setPattern(String p) {
        this.patternWithCase = p;
        if (ignoreCase) {
            p = p.toLowerCase();
        }
        this.pattern = p.toCharArray();
        this.pLength = pattern.length;
        
        //create the CharIntMap table
        table = createCharIntMap(pattern, pLength);
        // Each char except the last maps to its distance from the pattern end. Later entries
        // overwrite earlier ones, so the rightmost occurrence wins. For "abca": a→3, b→2, c→1, and
        // pLength (4) was passed as defaultValue. The last char is left out: setting it would give
        // a shift of 0 and stall the search loop.
        for (int i = 0; i < pLength-1; i++) {
            table.set(pattern[i], pLength - i - 1);
        }
    }
    
    /*
     * Creates a CharIntMap covering only the range of chars between the
     * smallest and largest char of the pattern, backed by an array instead
     * of a hash function.
     */
    protected CharIntMap createCharIntMap(char[] pattern, int defaultValue) {
    	// min starts at the largest char and max at 0, so the first pattern char sets both. For
    	// "cab": min 'a', max 'c', size 3.
    	char min = (char) 0xFFFF;
    	char max = (char) 0x0;
    	
    	for (int i=0; i<pattern.length; ++i) {
    		max = max>pattern[i] ? max : pattern[i];
    		min = min<pattern[i] ? min : pattern[i];
    	}
    	
    	return new CharIntMap(max-min+1, min, defaultValue);
    }
    
    
    /**
     * Finds the next instance of the specified pattern.  Sets the pattern
     * just before searching.
     * @param pattern the new pattern to search for
     * @param offset the offset within the document to start searching at
     * @param end the offset within the document to stop searching at
     * @return the starting location of the next instance of the pattern
     * within the document, or -1 if the pattern was unable to be found
     * @throws BadLocationException
     */
    public int findNext(String pattern, int offset, int end) throws BadLocationException {
        //set the pattern
        setPattern(pattern);
        
        //call the other findNext method
        return findNext(offset, end);
    }
    
    /**
     * Finds the next occurrence of the specified pattern.
     * Assumes pattern has already been set.
     * @param offset the starting offset within the Document to begin
     * looking for the next occurrence of the pattern
     * @return the first instance of the pattern that occurs
     * after offset within the Document
     * @throws BadLocationException if offset &lt; 0 || offset &gt;=
     * document.length
     * @throws IllegalStateException if called before pattern has been set
     */
    public int findNext(int offset) throws BadLocationException {
        return findNext(offset, document.getLength());
    }
    
    /**
     * Finds the next occurrence of the specified pattern between both offsets.
     * Assumes pattern has already been set.
     * @param offset the starting offset within the Document to begin
     * looking for the next occurrence of the pattern
     * @param end the ending offset within the Document to end looking for
     * the next occurrence of the pattern
     * @return the first instance of the pattern that occurs
     * after offset within the specified length of the Document
     * @throws BadLocationException if offset &lt; 0 || offset &gt;=
     * document.length || end &gt; document.length || end &lt;= offset
     * @throws IllegalStateException if called before pattern has been set
     */
    public int findNext(int offset, int end) throws BadLocationException {
        // The offset is checked before the pattern, so a bad offset on an unset finder reports
        // BadLocationException, not IllegalStateException.
        if (offset >= document.getLength()  ||  offset < 0) {
            throw new BadLocationException("Invalid starting offset for search", offset);
        }
        if (table == null) {
            throw new IllegalStateException("Must set pattern before calling findNext.");
        }
        // end is exclusive and the range must be non-empty. A match must lie wholly before end to
        // be found.
        if (end > document.getLength()  || end <= offset) {
            throw new BadLocationException("Invalid end value for search", end);
        }
        
        //grab a long segment of text from offset to end
        Segment text = new Segment();
        int textLength = end - offset;
        if (debug) System.out.println("Getting text offset:" +offset+ " doc length:" +textLength);
        // The Segment may share the document's own array, so text.offset can be nonzero. All
        // indexes below run from text.offset to text.offset+count.
        document.getText(offset, textLength, text);
        
        if ( debug) {
            System.out.print("Got text:'");
            for (int i = text.offset; i < text.count+text.offset; i++) {
                System.out.print(text.array[i]);
            }
            System.out.println("' text.count:" + text.count + " textLength:" + textLength
                    +  " text.offset:" +text.offset);
        }
        
        // The pattern was already lowercased in setPattern. Text chars are lowercased one at a
        // time as they are read.
        if (ignoreCase) {
            
            int counterPosn = text.offset;
            int textEnd = text.count+text.offset;
            int stringTail =  pattern.length - 1;
            int stringHead = stringTail - 1;
            char tailChar = Character.toLowerCase(pattern[stringTail]);
            char headChar = Character.toLowerCase(pattern[0]);
            // stringPosn is the array index of the window's last char, so the window spans
            // stringPosn-(pLength-1)..stringPosn. Each step shifts by the table value of the text
            // char under that tail.
            for (int stringPosn = stringTail+counterPosn;
                stringPosn < textEnd;
                stringPosn += table.get(Character.toLowerCase(text.array[stringPosn])) ) {
                
                // Tail and head are tested first as a cheap filter before the full backward
                // compare.
                if (Character.toLowerCase(text.array[stringPosn]) == tailChar) {
                    if (Character.toLowerCase(text.array[stringPosn-(pLength-1)]) == headChar) {
                        //let's compare backwards and see what we get
                        int backCounter = stringPosn - 1;
                        int backString = stringHead;
                        // For a one-char pattern stringHead is -1, so this loop never runs and a
                        // tail match is a full match.
                        while (backCounter > -1  &&  backString > -1  
                        && Character.toLowerCase(text.array[backCounter]) 
                        == Character.toLowerCase(pattern[backString])) {
                            backCounter--;
                            backString--;
                        }
                        // backCounter ends one before the match start. With text.offset 10, offset
                        // 100 and a match at array index 15: 14-10+100+1 = 105.
                        if (backString == -1) {
                            //convert the segment index back to a document offset
                            return backCounter-counterPosn+offset+1;
                        }
                    }
                }
                
                
            }
            
            //no match since no previous return statement was executed
            return -1;
            
        } else {  //ignoreCase == false
        
            // Same search as above, comparing chars exactly.
            int counterPosn = text.offset;
            int textEnd = text.count+text.offset;
            
            int stringTail =  pattern.length - 1;
            int stringHead = stringTail - 1;
            char tailChar = pattern[stringTail];
            char headChar = pattern[0];
            for (int stringPosn = stringTail+counterPosn;
                stringPosn < textEnd;
                stringPosn += table.get(text.array[stringPosn]) ) {

                if (text.array[stringPosn] == tailChar) {
                   if (text.array[stringPosn-(pLength-1)] == headChar) {
                   //let's compare backwards and see what we get
                       int backCounter = stringPosn - 1;
                       int backString = stringHead;
                       while (backCounter > -1  &&  backString > -1   
                               && text.array[backCounter] == pattern[backString]) {
                       
                           backCounter--;
                           backString--;
                       }
                       if (backString == -1) {
                           //convert the segment index back to a document offset
                           return backCounter-counterPosn+offset+1;
                       }
                   }
               }
               
               
           }
           
           //no match since no previous return statement was executed
           return -1;

        }
    }

    
}//end class
