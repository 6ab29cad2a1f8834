/*
 * Keeps an assignment relationship's start and end dates as text attributes, written and read
 * through a US-locale DateFormat built from the context, so writing and reading use the same
 * pattern. Each setter first reads the opposite date and rejects a value that would put start
 * after end, then formats and stores the new date.
 */
package com.calnera.vplm.posbusinessmodel;

import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.util.FrameworkException;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.util.DateFormatUtil;

public class Assignment extends DomainRelationship implements PeopleConstants {

    private static final String INVALID_START_DATE = "Start date must occur before End date: ";
    private static final String INVALID_END_DATE   = "End date must occur after Start date: ";

    public Assignment()
    {
        super();
    }


    public Assignment(String id) {
        super(id);

    }


    /**
     * Public Constructor
     *
     * @param rel : Relationship to wrap
     */
    public Assignment(Relationship rel) {

        super(rel);
    }


    // Special Setter for a Date attribute
    private void setDate(Context paramContext, String attributeName, Date d)
        throws FrameworkException
    {
        try {
            // The format is built the same way as in getDate, which is what lets a stored value
            // parse back into a Date.
            DateFormat format = DateFormatUtil.initDateFormat(paramContext, Locale.US);
            String date = format.format(d);

            setAttributeValue(paramContext, attributeName, date);
        } catch (Exception ex) {
            throw new FrameworkException(ex);
        }
    }

    public void setStartDate(Context paramContext, Date d)
        throws FrameworkException
    {
        // Make sure that the End Date occurs after the new Start Date
        Date endDate = getEndDate(paramContext);
        // Equal dates pass because before is strict. A missing or unreadable end date comes back
        // as null and leaves the new start date unchecked.
        if (endDate != null && endDate.before(d)) {
            throw new FrameworkException(INVALID_START_DATE + endDate.toString());
        }


        setDate(paramContext, ATTRIBUTE_ASSIGNMENT_START_DATE, d);

    }

    public void setEndDate(Context paramContext, Date d)
        throws FrameworkException
    {
        // Make sure that the Start Date occurs before the new End Date
        Date startDate = getStartDate(paramContext);
        // Mirrors setStartDate: only a start date strictly later than the new end date fails, for
        // example a start of 10 March against a new end of 9 March.
        if (startDate != null && startDate.after(d)) {
            throw new FrameworkException(INVALID_END_DATE + startDate.toString());
        }

        setDate(paramContext, ATTRIBUTE_ASSIGNMENT_END_DATE, d);

    }

    // Special Getter for a Date attribute
    private Date getDate(Context paramContext, String attributeName)
        throws FrameworkException
    {
        Date result = null;
        try {
            DateFormat format = DateFormatUtil.initDateFormat(paramContext, Locale.US);
            String date = getAttributeValue(paramContext, attributeName);
            // Parsing with a ParsePosition returns null instead of throwing when the text does not
            // match, so an empty or malformed attribute yields a null date rather than an
            // exception.
            ParsePosition pos = new ParsePosition(0);
            result = format.parse(date, pos);
        } catch (Exception ex) {
            throw new FrameworkException(ex);
        }

        return result;
    }

    public Date getStartDate(Context paramContext)
        throws FrameworkException
    {
        return getDate(paramContext, ATTRIBUTE_ASSIGNMENT_START_DATE);

    }

    public Date getEndDate(Context paramContext)
        throws FrameworkException
    {
        return getDate(paramContext, ATTRIBUTE_ASSIGNMENT_END_DATE);

    }

}
