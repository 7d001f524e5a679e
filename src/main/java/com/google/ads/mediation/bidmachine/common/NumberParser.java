/*
 * Turns a loosely typed value into a Double. A Double passes through and an Integer is widened. A
 * String is parsed with a number format chosen by where its dot and comma fall. Any other type,
 * including null, gives null, while a blank or unparseable string gives -1.
 */
package com.google.ads.mediation.bidmachine.common;

import java.text.NumberFormat;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class NumberParser {

    public static final NumberParser instance = new NumberParser();

    public static final Double toDouble(Object value) {
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof Integer) {
            return (double) ((Integer) value).intValue();
        }
        if (value instanceof String) {
            return instance.parseLocalized((String) value);
        }

        return null;
    }

    private Double parseLocalized(String text) {
        double result;

        // Null or blank text gives the -1 sentinel rather than null.
        if (text == null || StringsKt.isBlank(text)) {
            result = -1;
        } else {
            try {
                Number doubleValue;
                Locale locale;
                // indexOf returns -1 when the mark is absent. For "1,234.5" the dot (5) follows
                // the comma (1), so a dot-decimal locale gives 1234.5. For "1.234,5" the
                // comma-decimal locale gives 1234.5. Plain "12" has both at -1 and falls to
                // GERMANY.
                int dotPosition = StringsKt.indexOf(text, '.', 0, false);
                int commaPosition = StringsKt.indexOf(text, ',', 0, false);
                NumberFormat formatter;
                // The positions of the dot and the comma decide the number format: a comma after
                // the dot, or a comma alone, is the decimal mark
                if (dotPosition > commaPosition) {
                    locale = Locale.TAIWAN;
                } else {
                    locale = Locale.GERMANY;
                }

                formatter = NumberFormat.getInstance(locale);
                doubleValue = formatter.parse(text);
                // The formatter may return a Long for whole numbers, so doubleValue normalises the
                // result.
                return doubleValue == null ? null : doubleValue.doubleValue();
            } catch (Exception e) {
                // Any parse failure, such as text that does not start with a number ("abc"), also
                // gives -1.
                result = -1;
            }
        }

        return result;
    }

    private NumberParser() {
    }
}
