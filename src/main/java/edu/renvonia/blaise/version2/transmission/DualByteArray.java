/*
 * Builds and parses a length-prefixed byte container whose first entry is a serialized Properties
 * object and whose later entries are arbitrary byte arrays. Callers construct it with the
 * properties, add further arrays in order, then call getSizeNDualByteArray to get the packed
 * bytes; the static extract methods read entries back by 1-based position, entry 1 being the
 * properties. Every integer is written as 4 big-endian bytes through ByteBuffer. Static helpers
 * convert between Properties, UTF-8 strings, ints and bytes, and the test methods round-trip
 * sample data through both builders.
 */
package edu.renvonia.blaise.version2.transmission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/*
 * Packs a properties byte array followed by further byte arrays into
 * one larger array.  The first 4 bytes hold the number of additional
 * entries, followed by 4 bytes for the size of each element (the
 * properties first).  The elements themselves come after these
 * size prefaces, in the same order.
 */

public class DualByteArray {
   /**
    * Always equals v.size(), since add is the only place that changes either; it is written as the
    * entry count and bounds both packing loops.
    */
   private int numEntries=0;
   private byte[] parray;
   /**
    * One stream is reused across calls to getSizeNDualByteArray, so each call must reset it first.
    */
   private ByteArrayOutputStream baos=new ByteArrayOutputStream();
   private Vector v=new Vector();

   /*
    * We create the first element of our Dual Byte Array here
    */
   public DualByteArray (Properties p) {
       // We turn the props into bytes and remember them
       parray = toByteArray (p);
   }

   /*
    * Add additional entries to this array
    */
   public void add (byte[] b) {
       // increment the number of entries.
       numEntries++;
       // remember these bytes in a vector
       v.add (b);
   }

   /*
    * Take the format and return a byte array
    */
   public byte[] getSizeNDualByteArray () {
       // Without this reset a second call would return the previous result followed by a new copy.
       // Example: properties of 40 bytes plus entries of 3 and 5 bytes give a header of 4 + 4 + 4
       // + 4 = 16 bytes holding 2, 40, 3, 5, followed by 48 data bytes, 64 in all.
       baos.reset ();
       byte[] temp = toBytes (numEntries);
       baos.write (temp,0,temp.length);
       // the properties array is always the first member
       temp = toBytes (parray.length);
       baos.write (temp,0,temp.length);
       byte[] temp2=null;
       // loop and gather the lengths
       for (int i=0;i<numEntries; i++) {
	   temp=(byte[]) v.elementAt (i);
	   temp2 = toBytes (temp.length);
	   baos.write (temp2,0,temp2.length);
       }
       // now write the actual arrays, properties first
       baos.write (parray,0,parray.length);
       for (int i=0;i<numEntries; i++) {
	   temp=(byte[]) v.elementAt(i);
	   baos.write (temp,0,temp.length);
       }
       return baos.toByteArray ();
   }

   /**
    * Properties.store writes a comment line with the given text and a timestamp line before the
    * key=value lines, so the bytes can differ between runs even for equal properties; null comes
    * back if writing fails.
    */
   public static byte[] toByteArray(Properties props){
     try{
       ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
       props.store(byteOutputStream,"Test");
       return byteOutputStream.toByteArray();
     }catch(IOException e){
       e.printStackTrace();
       return null;
     }
   }

   /**
    * Reads key=value lines back with Properties.load, which skips the comment lines store wrote;
    * an IOException yields null.
    */
   public static Properties toProperties (byte[] bytes){
     try{
       ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
       Properties props = new Properties();
       props.load(byteInputStream);
       return props;
     }catch(IOException e){
       e.printStackTrace();
       return null;
     }
   }

   public static String toString (byte[] bytes) {
       String retStr=null;
       try {
	   retStr = new String(bytes,0,bytes.length,"UTF-8");
	   return retStr;
       } catch (UnsupportedEncodingException e) {
	   return null;
       }
   }

   public static byte[] toBytes (String str) {
       byte[] b=null;
       try {
	   b = str.getBytes("UTF-8");
	   return b;
       } catch (UnsupportedEncodingException e) {
	   return null;
       }
   }
   
   /**
    * ByteBuffer defaults to big-endian order, so 41234 (0xA112) becomes the bytes 0x00, 0x00,
    * 0xA1, 0x12.
    */
   public static byte[] toBytes (int k) {
     ByteBuffer byteBuf = ByteBuffer.allocate(4);
     byteBuf.putInt(k);
     byte[] bytes = byteBuf.array();
     return bytes;
   }

   /**
    * Takes at most 4 bytes, or put overflows the buffer; with fewer, the given bytes become the
    * high-order end, so the single byte 1 reads as 16777216.
    */
   public static int toInt (byte[] bytes) {
     ByteBuffer byteBuf = ByteBuffer.allocate (4);
       byteBuf.put (bytes);
       int k=byteBuf.getInt (0);
       return k;
   }

   /**
    * Reads the 4 bytes at offset as one big-endian int; offset + 4 must not pass the array's end.
    */
   public static int toInt (byte[] bytes, int offset) {
       ByteBuffer byteBuf = ByteBuffer.allocate (4);
       byteBuf.put (bytes,offset,4);
       int k=byteBuf.getInt (0);
       return k;
   }

   public static int getNumEntries (byte[] bytes) {
       return toInt (bytes,0);
   }

   /**
    * Writes the same layout as getSizeNDualByteArray for exactly one extra entry: count 1, then
    * both sizes in 8 bytes, then both arrays.
    */
   public static byte[] makeDualArray (byte[] bytes1, byte[] bytes2) {
     ByteBuffer byteBuf = ByteBuffer.allocate(4+8+bytes1.length+bytes2.length);
     byte[] numEntriesBytes = toBytes(1);
     byteBuf.put(numEntriesBytes);
     byte[] size1Bytes = toBytes(bytes1.length);
     byteBuf.put(size1Bytes);
     byte[] size2Bytes = toBytes(bytes2.length);
     byteBuf.put(size2Bytes);
     byteBuf.put(bytes1);
     byteBuf.put(bytes2);
     return byteBuf.array();
   }
   
   public static byte[] extractFirst (byte[] bytes) {
       return extractNth (bytes,1);
   }

   public static byte[] extractSecond (byte[] bytes) {
       return extractNth (bytes,2);
   }

   /**
    * Entry n is 1-based, 1 being the properties. The header is the count plus num + 1 sizes, (num
    * + 2) * 4 bytes, computed as a long so a huge count read from bad input cannot wrap; count,
    * index, sizes and totals are checked against the array before copying, with
    * IndexOutOfBoundsException otherwise.
    */
   public static synchronized byte[] extractNth (byte[] bytes,int n) {
       int num = getNumEntries (bytes);
       long headerLen = ((long)num+2)*4;
       if (num < 0 || n < 1 || n > num+1 || headerLen > bytes.length) {
	   throw new IndexOutOfBoundsException ("entry "+n+" not present");
       }
       // loop and gather the lengths
       long len1=0;
       // The size of entry i sits at offset i * 4 because offset 0 holds the count; summing the
       // sizes before n gives where n starts. For the 64-byte example and n = 3: header 16,
       // skipped 40 + 3 = 43, size 5 read from offset 12, so bytes 59 to 63 are copied.
       for (int i=1;i<n;i++) {
	   int len = toInt (bytes,i*4);
	   if (len < 0) {
	       throw new IndexOutOfBoundsException ("invalid length for entry "+i);
	   }
	   len1 += len;
       }
       int len2 = toInt (bytes,n*4);
       if (len2 < 0 || headerLen+len1+len2 > bytes.length) {
	   throw new IndexOutOfBoundsException ("invalid length for entry "+n);
       }
       // The cast cannot overflow because the check above keeps the start within the array's
       // length.
       int start = (int)(headerLen+len1);
       byte[] nth = new byte [len2];
       for (int i=0;i<len2;i++) {
	   nth[i]=bytes[start+i];
      }
      return nth;
   }

    public static void printBytes(byte[] bytes){
        System.out.print("Bytes:");
        for (int i=0;i<bytes.length;i++){
            System.out.print(" "+bytes[i]);
        }
    }

    public static void main (String[] arg) {
	testBoth ();
	testWithThree ();
    }

    /**
     * Packs properties and four strings, then extracts entries 1 to 5 and prints each beside its
     * original so a mismatch shows.
     */
    public static void testWithThree () {
      System.out.println("Testing with three byte arrays.");
      Properties props=new Properties ();
      props.put ("prop1", "111");
      props.put ("prop2", "222");
      props.put ("prop3", "333333");
      
      String str1 = "Hello World!";
      String str2 = "Goodbye Cruel World!";
      String str3 = "Why isn't this working?";
      String str4 = "I just hate you so much!";

      DualByteArray dba = new DualByteArray(props);
      byte[] str1bytes = toBytes(str1);
      byte[] str2bytes = toBytes(str2);
      byte[] str3bytes = toBytes(str3);
      byte[] str4bytes = toBytes(str4);
      dba.add(str1bytes);
      dba.add(str2bytes);
      dba.add(str3bytes);
      dba.add(str4bytes);

      byte[] combinedBytes = dba.getSizeNDualByteArray ();
      byte[] propsAsBytes = extractNth (combinedBytes,1);
      
      Properties props2 = toProperties (propsAsBytes);
      for (Enumeration e = props2.propertyNames(); e.hasMoreElements();) {
	String propName = (String) e.nextElement();
	String propVal = props2.getProperty (propName);
	System.out.println("testWithThree(): propName="+propName+
		       " propVal="+propVal);
      }

      byte[] str1AsBytes = extractNth (combinedBytes,2);
      String str1a = toString (str1AsBytes);
      System.out.println ("testWithThree(): str1="+str1+" str1a="+str1a);
      
      byte[] str2AsBytes = extractNth (combinedBytes,3);
      String str2a = toString (str2AsBytes);
      System.out.println ("testWithThree(): str2="+str2+" str2a="+str2a);
      
      byte[] str3AsBytes = extractNth (combinedBytes,4);
      String str3a = toString (str3AsBytes);
      System.out.println ("testWithThree(): str3="+str3+" str3a="+str3a);
      
      byte[] str4AsBytes = extractNth (combinedBytes,5);
      String str4a = toString (str4AsBytes);
      System.out.println ("testWithThree(): str4="+str4+" str4a="+str4a);
    }

    /**
     * Same round trip through makeDualArray, reading the two entries back with extractFirst and
     * extractSecond.
     */
    public static void testBoth () {
      Properties props=new Properties ();
      props.put ("prop1", "111");
      props.put ("prop2", "222");
      props.put ("prop3", "333333");
      byte[] propsAsBytes = toByteArray (props);
      
      String str = "Hello World!";
      byte[] stringAsBytes = toBytes (str);
      
      byte[] combinedBytes = makeDualArray (propsAsBytes,stringAsBytes);
      
      byte[] propsAsBytes2 = extractFirst (combinedBytes);
      Properties props2 = toProperties (propsAsBytes2);
      for (Enumeration e = props2.propertyNames(); e.hasMoreElements();) {
	String propName = (String) e.nextElement();
	String propVal = props2.getProperty (propName);
	System.out.println("testBoth(): propName="+propName+
		       " propVal="+propVal);
      }
      byte[] stringAsBytes2 = extractSecond (combinedBytes);
      String str2 = toString (stringAsBytes2);

      System.out.println("testBoth: str="+str+" str2="+str2);
    }

    public static void testString () {
	String str = "Hello World!";
	byte[] stringAsBytes = toBytes (str);
	String str2 = toString (stringAsBytes);
	System.out.println("testString(): str="+str+" str2="+str2);
    }

    public static void testProps () {
	Properties props = new Properties ();
	props.put ("prop1", "111");
	props.put ("prop2", "222");
	props.put ("prop3", "333333");
	byte[] propsAsBytes = toByteArray (props);
	Properties props2 = toProperties (propsAsBytes);
	for (Enumeration e = props2.propertyNames(); e.hasMoreElements();) {
	    String propName = (String) e.nextElement();
	    String propVal = props2.getProperty (propName);
	    System.out.println("propName="+propName+" propVal="+propVal);
	}
    }

    public static void testIntByte () {
      int m = 5;
      byte[] bytes = toBytes (m);
      int n = toInt (bytes);
      System.out.println ("testIntByte: m="+m+" n="+n);

      m = 41234;
      bytes = toBytes (m);
      n = toInt (bytes);
      System.out.println ("testIntByte: m="+m+" n="+n);
    }


}
