package edu.renvonia.blaise.version2.util;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Static helpers read stdin with prompts. An instance reads, writes or appends one file, chosen by
 * the action string.
 */
public class New_io {
    private String filename;
    /**
     * 1 = read, 2 = write, 3 = append. Any other action leaves it 0 and opens nothing.
     */
    private int operation;
    // for the "read" case
    private FileReader fr;
    private LineNumberReader lr_file;
    // for the "write" and "append" case
    private FileWriter fw;
    private PrintWriter pw;
    
    /**
     * One shared reader, so all static reads consume the same buffered stdin.
     */
    private static InputStreamReader isr_screen = new
	InputStreamReader(System.in);
    
    private static LineNumberReader lr_screen
	= new LineNumberReader(isr_screen);
    
    /**
     * Returns null at end of input. An IOException exits with status 1.
     */
    public static String read_string(String prompt){
	System.out.print(prompt);
	String s;
	try{
	    s = lr_screen.readLine();
	    return s;
	} catch(IOException ex){
	    System.out.println("ERR: New_io::read_string: exception\n");
	    System.exit(1);
	    return "";
	}
    }
    
    /**
     * Re-prompts until the line parses. parseInt does not trim, so " 5" is rejected and asked for
     * again. End of input exits with status 1.
     */
    public static int read_int(String prompt){
	int i;
	String s;
	
	s = read_string(prompt);
	while(true){
	    if(s == null){
		System.out.println("ERR: New_io::read_int: end of input\n");
		System.exit(1);
	    }
	    try{
		i = Integer.parseInt(s);
		return i;
	    } catch(NumberFormatException ex){
		s = read_string(prompt);
	    }
	}
    }
    
    public static double read_double(String prompt){
	String s;
	Double d_temp;
	
	s = read_string(prompt);
	while(true){
	    if(s == null){
		System.out.println("ERR: New_io::read_double: end of input\n");
		System.exit(1);
	    }
	    try{
		d_temp = Double.valueOf(s);
		return d_temp.doubleValue();
	    } catch(NumberFormatException ex){
		s = read_string(prompt);
	    }
	}
    }
    
    public static long read_long(String prompt){
	String s;
	Long L_temp;
	
	s = read_string(prompt);
	while(true){
	    if(s == null){
		System.out.println("ERR: New_io::read_long: end of input\n");
		System.exit(1);
	    }
	    try{
		L_temp = Long.valueOf(s);
		return L_temp.longValue();
	    } catch(NumberFormatException ex){
		s = read_string(prompt);
	    }
	}
    }
    
    /**
     * Example: "name= Smith " with property "name" gives "Smith". A value containing spaces keeps
     * only its first word, so "a = b c" gives "b". A name mismatch exits with status 0.
     */
    public static String read_property_string(String in_string, String property){
	// reads in a string s of the form:
	// property_name = property_value
	
	// returns the value part
	
	StringTokenizer st = new StringTokenizer(in_string);
	String first_part; // should be property name
	String second_part; // should be property value
	
	first_part = st.nextToken("=");
	first_part = first_part.trim();
	if(!first_part.equals(property)){
	    System.out.println("ERR:New_io.read_property: Improper string: "
			       +in_string);
	    System.exit (0);
	}
	// The delimiters change here so leading blanks and extra '=' are skipped before the value.
	// With no '=' in the input, this call throws NoSuchElementException.
	second_part = st.nextToken(" =\t\n\r");
	second_part = second_part.trim();
	
	return second_part;
    }
    
    public static double read_property_double(String in_string, String property){
	// reads in a string s of the form:
	// property_name = property_value
	
	// returns the value part
	
	String s; // should be property value
	Double d;
	
	s = read_property_string(in_string, property); // the value part
	
	try{
	    d = Double.valueOf(s);
	    return d.doubleValue();
	} catch(NumberFormatException ex){
	    System.out.println("ERR:New_io.read_property: Second part not a number: "
			       +s);
	    System.exit (0);
	    return 0.;
	}
	
    }
    
    /**
     * The action is matched ignoring case. A file that cannot be opened exits with status 0.
     */
    public New_io(String i_filename, String action){
	filename = i_filename;
	if(action.equalsIgnoreCase("read")){
	    try{
		fr = new FileReader(filename);
	    } catch(FileNotFoundException ex){
		System.out.println("ERR: New_io.New_io: file "+filename+"not found\n");
		System.exit(0);
	    }
	    lr_file = new LineNumberReader(fr);
	    operation = 1;
	} else if(action.equalsIgnoreCase("write")){
	    try{
		fw = new FileWriter(filename);
	    } catch(IOException ex){
		System.out.println("ERR: New_io.New_io: file "+filename+"cannot be opened\n");
		System.exit(0);
	    }
	    // Autoflush only flushes on println, so text from print stays buffered until a later
	    // println or close.
	    pw = new PrintWriter(fw, true);
	    operation = 2;
	} else if(action.equalsIgnoreCase("append")){
	    try{
		fw = new FileWriter(filename, true);
	    } catch(IOException ex){
		System.out.println("ERR: New_io.New_io: file "+filename+"cannot be opened\n");
		System.exit(0);
	    }
	    pw = new PrintWriter(fw, true);
	    operation = 3;
	}
    }
    
    /**
     * Any operation other than 1 closes the writer. The catch only concerns the line reader, since
     * PrintWriter.close throws no IOException.
     */
    public void close(){
	try{
	    if(operation == 1){
		lr_file.close();
	    } else{
		pw.close();
	    }
	} catch (IOException ex){
	    System.out.println("ERR: New_io.close(): cannot close\n");
	}
    }
    
    /**
     * Returns null at end of file, which is how main counts lines.
     */
    public String read_string(){
	try{
	    String s = lr_file.readLine();
	    return s;
	}
	catch(IOException ex){
	    System.out.println("ERR: New_io.read_string() exception\n");
	    System.exit(1);
	    return "";
	}  
    }
    
    /**
     * Unlike the static read_int, there is no retry: a bad line, or end of file (parseInt(null)),
     * exits with status 1.
     */
    public int read_int(){
	int i;
	String s;
	
	s = read_string();
	try{
	    i = Integer.parseInt(s);
	    return i;
	}
	catch(NumberFormatException ex){
	    System.out.println("ERR: New_io.read_int() : NumberFormat exception: "+s+"\n");
	    System.exit(1);
	    return 0;
	}
    }
    
    public double read_double(){
	String s;
	Double d_temp;
	
	s = read_string();
	try{
	    d_temp = Double.valueOf(s);
	    return d_temp.doubleValue();
	} catch(NumberFormatException ex){
	    System.out.println("ERR: New_io::read_double file: NumberFormat exception:"+s+"\n");
	    System.exit(1);
	    return 0.;
	}
    }
    
    public void print(String s){
	pw.print(s);
    }
    
    public void println(String s){
	pw.println(s);
    }
    
    /**
     * For ints, left-pads to target_len: "42" with 5 gives "   42". For decimals, pads so the text
     * up to and including '.' is target_len long: "3.14" with 3 gives " 3.14". Text without '.'
     * exits with status 1.
     */
    static String pad_blanks(String s, int target_len, boolean is_int){
	int i, j;
	String temp_s = s;
	int slen = s.length();
	
	if(is_int){
	    if(slen>=target_len) return s;
	    for(i=1; i<=target_len-slen; i++)
		temp_s = ' '+temp_s;
	    return temp_s;
	} else{
	    i = s.indexOf('.');
	    if(i<0||i>=slen){
		System.out.println("ERR: pad_blanks: no decimal point");
		System.exit(1);
	    }
	    if(i+1>=target_len) return s;
	    for(j=1; j<=target_len-(i+1); j++) 
		temp_s = ' '+temp_s;
	    return temp_s;
	}
    }
    
    /**
     * The "#" pattern gives plain digits with no grouping, for example 42 with width 5 gives "
     * 42".
     */
    public static String format(long i, int width){
	DecimalFormat df_i = new DecimalFormat("#");
	String s_i = df_i.format(i);
	
	s_i = pad_blanks(s_i, width, true);
	return s_i;
    }
    
    /**
     * Example: before=3, after=2 builds "##0.00", so 3.14159 becomes "3.14" and then " 3.14".
     * Locale.US fixes the separator as '.', which pad_blanks searches for.
     */
    public static String format(double d, int before_dec_pt, int after_dec_pt){
	int i;
	String fstring="";
	
	for(i=1; i<before_dec_pt; i++){
	    fstring = fstring+'#';
	}
	fstring = fstring+'0';
	fstring = fstring+'.';
	for(i=1; i<=after_dec_pt; i++){
	    fstring = fstring+'0';
	}
	
	DecimalFormat df_d = new DecimalFormat(fstring, new DecimalFormatSymbols(Locale.US));
	String s_d = df_d.format(d);
	
	s_d = pad_blanks(s_d, before_dec_pt, false);
	
	return s_d;
    }
    
    public static void main(String[] argv){
	String s;
	double x = 0., y = 0., r = 0.;
	int i;
	double d;

	if(true){
	    s = read_string("Enter a string: ");
	    i = read_int("Enter an int: ");
	    d = read_double("Enter a double: ");
	    System.out.println("String s = "+s+", int i = "+i+", double d = "+d);
	}

	New_io nio = new New_io("testdata", "read");
	boolean over = false;

	// to count number of lines
	int n_lines = 0;
	do{
	    String input_line = nio.read_string();
	    if(input_line != null)
		n_lines++;
	    else
		over = true;
	    
	} while(over == false);
	
	
	nio.close();
	
	System.out.println("Number of lines in testdata: "+n_lines);
	
	nio = new New_io("testdata", "read");
	String input_line = nio.read_string();
	if(input_line.equals("Circle:")){
	    input_line = nio.read_string();
	    x = read_property_double(input_line, "center.x");
	    input_line = nio.read_string();
	    y = read_property_double(input_line, "center.y");
	    input_line = nio.read_string();
	    r = read_property_double(input_line, "radius");
	    System.out.println("c.x="+x+", c.y="+y+", r="+r);
	}
	nio.close();
	
	nio = new New_io("testdata", "append");
	nio.println("c.x="+x+", c.y="+y+", r="+r);
	nio.close();
	
	s = read_property_string("name= Smith ", "name");
	System.out.println("Name = "+s);
	
    }
}
