/*
 * Converts between VPLM second counts and M1 dates, as Long/Date objects or as strings using the
 * context's date format. Going to M1 multiplies by 1000 and going back divides by 1000, so
 * milliseconds are dropped.
 */
package com.calnera.vplm.m1mapping;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import matrix.db.Context;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;

/**
 filtre de conversion d'un entier VPLM (secondes) en date M1, et inversement
*/
class Converter_DateInteger implements Converter
{
	final DateFormat format;
	Converter_DateInteger(Context context) throws MatrixException {
		format = DateFormatUtil.initDateFormat(context);
	}
	public Object convert(Object value, int mode)
	{
		switch (mode)
		{
			// Example: a Long of 60 becomes the Date 60000 ms after the epoch.
			case VPLM_TO_M1: return new Date(((Long)value).longValue() * 1000);
			case M1_TO_VPLM: return new Long(((Date)value).getTime() / 1000);
			default: throw new RuntimeException("invalid mode "+mode);
		}
	}

	public String convertString(String value, int mode) {
		switch (mode)
		{
			case VPLM_TO_M1: return format.format(new Date(Long.parseLong(value)*1000));
			case M1_TO_VPLM: 
				try {
					// A parse failure is printed, then rethrown with the same message.
					return new Long(format.parse(value).getTime()/1000).toString();
				} catch (ParseException e) {
					System.err.println(e.getMessage());
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
			default: throw new RuntimeException("invalid mode "+mode);
		}
	}
}
