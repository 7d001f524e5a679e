package com.google.ads.mediation.bidmachine.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NumberParserTest {

    @Test
    public void numbersAndTextBecomeDoubles() {
        assertEquals(2.5, NumberParser.toDouble(2.5), 0);
        assertEquals(3.0, NumberParser.toDouble(3), 0);
        // The same value is expected whichever of comma or dot groups thousands, and a lone comma,
        // as in "3,5", counts as the decimal point.
        assertEquals(1234.5, NumberParser.toDouble("1,234.5"), 0);
        assertEquals(1234.5, NumberParser.toDouble("1.234,5"), 0);
        assertEquals(3.5, NumberParser.toDouble("3,5"), 0);
        // Blank or non-numeric text is expected to give -1, but a Long or null gives null.
        assertEquals(-1.0, NumberParser.toDouble(" \t"), 0);
        assertEquals(-1.0, NumberParser.toDouble("abc"), 0);
        assertNull(NumberParser.toDouble(4L));
        assertNull(NumberParser.toDouble(null));
    }
}
