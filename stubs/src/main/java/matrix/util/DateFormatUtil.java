// Stand-in for the platform's date format: the kernel's input and output date form.
package matrix.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import matrix.db.Context;

public class DateFormatUtil {

    private static final String PATTERN = "MM/dd/yyyy hh:mm:ss a";

    public static DateFormat initDateFormat(Context context) {
        return initDateFormat(context, Locale.US);
    }

    public static DateFormat initDateFormat(Context context, Locale locale) {
        return new SimpleDateFormat(PATTERN, locale);
    }

    public static String formatDate(Context context, Date date) {
        return initDateFormat(context).format(date);
    }

    /** Reads a date in the kernel's generic form (the same form). */
    public static Date parseGeneric(String date) throws MatrixException {
        try {
            return initDateFormat(null).parse(date);
        } catch (java.text.ParseException e) {
            throw new MatrixException(e.getMessage());
        }
    }
}
