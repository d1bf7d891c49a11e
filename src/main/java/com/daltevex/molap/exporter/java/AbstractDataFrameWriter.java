/*
 * Supplies the shared formatting used by the data frame writers: a plain-text rendering for
 * numbers, and a date rendering whose pattern depends on the column. Whether a column gets a time
 * part is decided by hasTime. It scans every row of that column once, in a given time zone, and
 * caches a true or false answer per column key in containsTime. start() does nothing here. The
 * zone defaults to UTC until setTimeZone replaces it. The cache is keyed by column only, so the
 * zone used on the first call for a column decides that column's answer for the life of the
 * writer.
 */
package com.daltevex.molap.exporter.java;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.exporter.DataFrameWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class AbstractDataFrameWriter implements DataFrameWriter {

    /**
     * Used by the three-argument dateToString and by subclasses when they pick date styles.
     */
    protected TimeZone timeZone = TimeZone.getTimeZone("UTC");

    /**
     * Maps each column key to whether any of its dates has a time of day. Entries are only ever
     * added, so answers persist across rows and calls.
     */
    private Map<Object, Boolean> containsTime = new HashMap<>();


    @Override
    public void start() throws IOException {
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Used only for NaN and infinite values, which BigDecimal cannot represent.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#################0.#################", new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Null gives an empty string. A Double is rounded to 15 significant digits and a Float to 6,
     * half-even, with trailing zeros stripped and no exponent. For example, 0.1 is held in binary
     * as 0.1000000000000000055…, which rounds to 0.100000000000000 and prints as 0.1. Likewise
     * 1e20 prints as 100000000000000000000.
     */
    public static String numberToString(Number value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double) {
            double v = value.doubleValue();
            if (Double.isNaN(v) || Double.isInfinite(v)) {
                return decimalFormat.format(value);
            } else {
                return new BigDecimal(v, new MathContext(15, RoundingMode.HALF_EVEN)).stripTrailingZeros().toPlainString();
            }
        } else if (value instanceof Float) {
            float v = value.floatValue();
            if (Float.isNaN(v) || Float.isInfinite(v)) {
                return decimalFormat.format(value);
            } else {
                // The float is widened to double first: 0.1f becomes 0.100000001490116…, which
                // rounds to 6 digits as 0.100000 and prints as 0.1.
                return new BigDecimal(v, new MathContext(6, RoundingMode.HALF_EVEN)).stripTrailingZeros().toPlainString();
            }
        } else if (value instanceof Long) {
            return Long.toString(value.longValue());
        } else if (value instanceof Integer) {
            return Integer.toString(value.intValue());
        } else if (value instanceof Byte) {
            return Byte.toString(value.byteValue());
        } else if (value instanceof Short) {
            return Short.toString(value.shortValue());
        } else if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation and keeps the scale, so 1.50 stays 1.50.
            return ((BigDecimal)value).toPlainString();
        } else {
            return value.toString();
        }
    }

    public String dateToString(DataFrame dataFrame, Object column, Date date) {
        return dateToString(dataFrame, column, date, timeZone);
    }

    public String dateToString(DataFrame dataFrame, Object column, Date date, TimeZone timeZone) {
        return getDateFormat(dataFrame, column, timeZone).format(date);
    }

    /**
     * A new SimpleDateFormat is built on every call. The pattern includes hours, minutes and
     * seconds only when hasTime reports a time in this column.
     */
    private DateFormat getDateFormat(DataFrame dataFrame, Object column, TimeZone timeZone) {
        final DateFormat df;
        if (hasTime(dataFrame, column, timeZone)) {
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            df = new SimpleDateFormat("yyyy-MM-dd");
        }
        df.setTimeZone(timeZone);

        return df;
    }

    /**
     * Every value in the column is cast to Date, so a non-null value of another type throws
     * ClassCastException. Milliseconds are ignored: 00:00:00.500 counts as date-only, while a
     * single 00:00:30 makes the whole column true.
     */
    protected boolean hasTime(final DataFrame dataFrame, final Object column, final TimeZone timeZone) {
        if (!containsTime.containsKey(column)) {
            boolean containsTime = false;
            for (Object row : dataFrame.rows()) {
                final Date value = (Date) dataFrame.getValueAt(row, column);
                if (value != null) {
                    Calendar calendar = Calendar.getInstance(timeZone);
                    calendar.setTime(value);
                    if (calendar.get(Calendar.HOUR_OF_DAY) != 0 || calendar.get(Calendar.MINUTE) != 0 || calendar.get(Calendar.SECOND) != 0) {
                        containsTime = true;
                    }
                }
            }
            // An empty or all-null column is cached as false.
            this.containsTime.put(column, containsTime);
        }
        return this.containsTime.get(column);
    }
}
