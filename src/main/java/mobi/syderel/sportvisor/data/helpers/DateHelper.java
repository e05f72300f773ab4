/*
 * Reformats a date string for display, trying the full date-and-time pattern first and falling
 * back to date only; input matching neither yields an empty string.
 */
package mobi.syderel.sportvisor.data.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
	
	// converts "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" to "dd.MM.yyyy[ HH:mm:ss]", empty string on failure
	public static String toNice(String dt) {
        Date date = new Date();
        SimpleDateFormat format;
        boolean isShort = false;
        boolean fail = false;
        
    	format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{
        	date = format.parse(dt);
        }catch(ParseException e){
        	// Reached only when the full pattern fails, e.g. "2014-03-12" has no time part, so it
        	// parses here, sets isShort and becomes "12.03.2014".
        	format = new SimpleDateFormat("yyyy-MM-dd");
            try{
            	date=format.parse(dt);
            	isShort = true;
            }catch(ParseException e1){
            	fail = true;
            }            
        }
		if (!isShort)
			format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		else format = new SimpleDateFormat("dd.MM.yyyy");
		String res="";
		// An input like "12/03/2014" fails both patterns, sets fail and returns "" instead of
		// throwing.
		if (!fail)
			if (date!=null) res = format.format(date);
		return res;
	}

}
