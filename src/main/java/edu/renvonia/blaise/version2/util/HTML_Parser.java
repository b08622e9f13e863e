/*
 * Turns HTML into plain text by collecting text callbacks from Swing's HTML parser. The default
 * mode reads the HTML from a file path and ends each non-empty paragraph with a newline. PASTE
 * mode takes the HTML string itself and ignores tags, so the output is only the joined text. COUNT
 * mode also takes a string and adds a space at each paragraph start, so that words in adjacent
 * paragraphs stay separate.
 */
package edu.renvonia.blaise.version2.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class HTML_Parser extends HTMLEditorKit.ParserCallback 
{
    /**
     * Built up by the callbacks during parse and reset at its start.
     */
    String output = "";
    int start;
    boolean gotText;
    boolean isPaste;
    boolean isWordCount;
    
    public static byte PASTE = 1;
    public static byte COUNT = 2;
    
    public HTML_Parser() 
    {
		output = "";
		start = 0;
		gotText = false;
		isPaste = false;
		isWordCount = false;
    }

    /**
     * Any byte other than PASTE or COUNT gives the default file-reading mode.
     */
    public HTML_Parser( byte type ) 
    {
		this(); //Call default Constructor (so output = "" and start = 0)
		
		if ( type == PASTE ) 
		{
			isPaste = true;
		} 
		else if ( type == COUNT ) 
		{
			isWordCount = true;
		}
	}

	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet a, int pos) {}

	public void handleMutableTag(HTML.Tag tag, MutableAttributeSet a, int pos) {}

	public void handleEndOfLineString(String eol) {}

	public void handleError(String errorMsg, int pos) {}

	public void handleComment(char[] data, int pos) {} 

    public void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int pos) 
    {    
		if ( isPaste == true ) 
		{
			return;
		} 
		else 
		{
			if ( tag.equals(HTML.Tag.P) == true ) 
			{
				if ( isWordCount == true ) 
				{
					output += " ";
				} 
				else 
				{
					start = pos;
					gotText = false;
				}
			}
		}
	}

	public void handleEndTag(HTML.Tag tag, int pos) 
	{
		if ( isPaste == true ) 
		{
			return;
		} 
		else 
		{
			if ( tag.equals(HTML.Tag.P) == true ) 
			{
				int value = pos-start;
				// A newline is added only if text came in and the paragraph spans more than 5
				// positions: a <p> at 10 closed at 30 qualifies, while an empty one closed at 13
				// (span 3) does not.
				if( value > 5 && gotText ) 
				{
					output += "\n";
					gotText = false;
				}		
			}
		}
	}

	public void handleText(char[] data, int pos) 
	{
		// Marks the current paragraph as having content for handleEndTag.
		gotText = true;
		output += new String(data);
	}


	public static void main(String argv[]) 
	{
		//Note that this use of file paths will probably only work on Windows.
		File f = new File("E:\\SeniorDesign\\Versions\\PGS\\data\\test.html");
		HTML_Parser parse = new HTML_Parser();
		String out = parse.parse(f.getAbsolutePath());
		System.out.println( out );
	}

	/**
	 * In PASTE and COUNT modes the argument is the HTML text, otherwise it is a file path; returns
	 * null on an IOException.
	 */
	public String parse( String file ) 
	{
		output = "";
		try
		{
			Reader reader;
			if ( ( isPaste == true ) || ( isWordCount == true ) ) 
			{
				reader = new StringReader( file );
			} 
			else 
			{
				reader = new FileReader( file );
			}
			ParserDelegator parser = new ParserDelegator();
			// false tells the parser not to ignore a charset declared in the document.
			parser.parse( reader, this, false );
			reader.close();
		}
		catch (IOException e)
		{
			System.out.println( e );
			return null;
		}
	return output;
	}
}
