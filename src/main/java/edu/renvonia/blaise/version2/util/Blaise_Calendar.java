/*
 * Builds a timestamp string for the current local time in the form year:month:day
 * hour:minute:second, zero-padding every field after the year to two digits and turning the
 * 12-hour clock into 24-hour time; main prints one such value.
 */
package edu.renvonia.blaise.version2.util;

import java.util.Calendar;

public class Blaise_Calendar {
    public static String getDate() {
		int intVal=0;
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, so one is added and January yields 1.
		String monthVal = new Integer(cal.get(Calendar.MONTH)+1).toString()	;
		String dayVal = new Integer(cal.get(Calendar.DAY_OF_MONTH)).toString();
		String yearVal = new Integer(cal.get(Calendar.YEAR)).toString();
		String hourVal = new Integer(cal.get(Calendar.HOUR)).toString();
		String minuteVal = new Integer(cal.get(Calendar.MINUTE)).toString();
		String secondVal = new Integer(cal.get(Calendar.SECOND)).toString();
		String ampmVal = new Integer(cal.get(Calendar.AM_PM)).toString();
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(yearVal);
		buffer.append(":");
		if ( monthVal.length() == 1 ) {
			buffer.append("0");
		}
		buffer.append(monthVal);
		buffer.append(":");
		
		if ( dayVal.length() == 1 ) {
		  buffer.append("0");
		}
		buffer.append(dayVal);
		buffer.append(" ");

		// AM_PM is 1 in the afternoon and HOUR runs 0 to 11, so adding 12 gives 24-hour time: 3 PM
		// becomes 15 and noon (HOUR 0) becomes 12, while midnight stays 0 and is padded to 00.
		if ( ampmVal.compareTo("1") == 0 ) {
		  try {
			intVal = Integer.parseInt(hourVal);
			intVal += 12;  	    
			hourVal = new Integer(intVal).toString();;
		  }
		  catch (NumberFormatException e) {
			System.err.println("NumberFormatException: " + e);
		  }
		}
		if ( hourVal.length() == 1 ) {
		  buffer.append("0");
		}
		buffer.append(hourVal);
		buffer.append(":");

		if ( minuteVal.length() == 1 ) {
		  buffer.append("0");
		}
		buffer.append(minuteVal);
		buffer.append(":");

		if ( secondVal.length() == 1 ) {
		  buffer.append("0");
		}
		buffer.append(secondVal);
		return buffer.toString();
  }
  public static void main(String argv[]) {
      System.out.println( getDate() );
  }
}
