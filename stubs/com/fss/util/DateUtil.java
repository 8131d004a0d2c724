// Stand-in for the outside utility com.fss.util.DateUtil, which no registry serves: only what
// DetailGroup calls.
package com.fss.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static Date toDate(String strValue, String strFormat) throws Exception{
		return new SimpleDateFormat(strFormat).parse(strValue);
	}
}
