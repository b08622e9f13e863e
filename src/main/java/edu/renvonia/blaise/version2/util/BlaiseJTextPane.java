/*
 * An HTML-editing text pane that flags its document as modified on every edit and keeps character
 * formatting through its own copy and paste. On copy or cut it records the selected text and each
 * character's attributes. When the system clipboard still holds exactly that text, paste
 * re-inserts it one character at a time with the saved attributes. Any other clipboard content
 * goes through the normal paste.
 */
package edu.renvonia.blaise.version2.util;

import java.awt.Color;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

public class BlaiseJTextPane extends JTextPane implements DocumentListener {

    /**
     * Set by the three DocumentListener callbacks on any edit; only setModified(false) clears it.
     */
    private boolean modified = false;
    private BlaiseJTextPane thisPane = this;
    private HTMLEditorKit htmlKit;
    private String ctext;
    private int start;
    private int end;
    private AttributeSet ctextAttribute[];
    private HTML_Parser parser = new HTML_Parser(HTML_Parser.PASTE);
    

    /**
     * Constructor.
     */
    public BlaiseJTextPane() {
        this("");
    }

    /**
     * Constructor.
     */
    public BlaiseJTextPane(String body) {
        super();
        ctext = "";
        htmlKit = new HTMLEditorKit();
        htmlKit.setStyleSheet(htmlKit.getStyleSheet());
        setEditorKit(htmlKit);
        // Keeps a charset meta tag in the body from making the HTML read fail.
        getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        this.setEditable(true);
        
        try {
            BufferedReader in = new BufferedReader(new StringReader(body));
            htmlKit.read(in, getDocument(), 0);
        } catch (Exception ex) {
        }
        // Added after the initial read, so loading the body does not mark the pane modified.
        getDocument().addDocumentListener(this);
        setSelectedTextColor(Color.black);
    }
    
    public boolean isEmpty() {
    	Document doc = getDocument();
    	int length = doc.getLength();
    	return length == 0;
    }

    
    public void cut(){
    	ctext = getSelectedText();
    	start = getSelectionStart();
    	end = getSelectionEnd();
    	setAttributeArray();
    	// setAttributeArray moves the caret, which collapses the selection, so the saved bounds
    	// are restored before super.cut takes the selection.
    	setSelectionStart(start);
    	setSelectionEnd(end);
    	super.cut();;
    }

    
    public void copy(){
    	ctext = getSelectedText();
    	start = getSelectionStart();
    	end = getSelectionEnd();
    	setAttributeArray();
    	setSelectionStart(start);
    	setSelectionEnd(end);
    	super.copy();
    	
    }
    
    private void setAttributeArray(){
    	// One slot per offset from start to end inclusive; a selection 4..7 gives four slots. Each
    	// attribute is read by placing the caret at that offset.
    	ctextAttribute = new AttributeSet[end-start+1];
    	int temp = start;
    	for(int i=0; i<(end-start+1); i++){
    		setCaretPosition(temp);
    		ctextAttribute[i] = getCharacterAttributes().copyAttributes();
    		temp++;
    	}
    }


    public void paste(){
    	System.out.println("BlaiseJTextPane paste command called.");
    	// text copied in another program since comes from the system clipboard
    	if(ctext !=null && ctext.equals(clipboardText())){
    	    final Document doc;
    		try{
    		doc = getDocument();
    		// For a copied range 4..7, count is 3, so characters 0..2 are inserted with the
    		// attributes saved in slots 0..2.
    		int count = end-start;
    		int paste_local = getSelectionStart();
    		int other_end = getSelectionEnd();
    		
    		
    		// A backward selection is handled by inserting from its lower bound.
    		if(other_end < paste_local)
    			paste_local = other_end;
    		
				// Deletes the current selection so the pasted text replaces it.
				replaceSelection("");
	    		for(int i=0; i<count; i++){
	    				doc.insertString(paste_local,ctext.substring(i,i+1),ctextAttribute[i]);
	    				paste_local++;
	    		}
    		
    		}
    		catch(BadLocationException e){
    			
    		}
    		
    	}
    	else
    		super.paste();
    	
    		
    	
    }

    /**
     * Returns null when the clipboard has no string, which sends paste to the default path.
     */
    private String clipboardText(){
    	try{
    		return (String) getToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    	}
    	catch(Exception e){
    		return null;
    	}
    }
        
        public static BlaiseJTextPane createContent(String text) {
            BlaiseJTextPane messageView = null;
            try {
                messageView = new BlaiseJTextPane(text);
            } catch (Exception ex) {
            }
            messageView.setMargin(new Insets(15,15,15,15));
            return messageView;
        } // end createContent()
        
        public boolean isModified() {
            return modified;
        }
        
        public void setModified(boolean m) {
            // The root pane's windowModified property is only updated on OS X, and only when the
            // flag actually changes.
            if (Constants.isOSX() && m != modified) {
                getRootPane().putClientProperty("windowModified", m ? Boolean.TRUE : Boolean.FALSE);
            }
            modified = m;
        }
        
        public void changedUpdate(DocumentEvent e) {
            setModified(true);
        }
        
        public void insertUpdate(DocumentEvent e) {
            setModified(true);
        }
        
        public void removeUpdate(DocumentEvent e) {
            setModified(true);
        }

}
