/*
 * Converts a JSON date such as "/Date(1234)/" into " yyyy-MM-dd " with spaces around it, parsing
 * the digits between the parentheses; strings of ten characters or fewer are returned unchanged.
 */
package com.dorraria.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateCommon {

	public static String GetTime(String JsonTime) {

		String RST = "";
		if(JsonTime.length()>10){
		int istart = JsonTime.indexOf("(") + 1;
		int iend = JsonTime.indexOf(")");
		Date mydate = new Date();
		mydate.setTime(Long.parseLong(JsonTime.substring(istart, iend)));
		SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
		RST = sdf.format(mydate);
	}else{
		RST=JsonTime;
	}
		return RST;
	}
}
