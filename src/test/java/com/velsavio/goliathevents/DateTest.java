/*
 * Checks that Date's kotlinx serializer writes year-month-day text and reads it back, and that
 * malformed text decodes to the shared DEFAULT_DATE object. Month and day are padded to two digits
 * while the year is not, as "7-03-05" shows.
 */
package com.velsavio.goliathevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import kotlinx.serialization.json.Json;

import org.junit.Test;

public class DateTest {

    private static Date decode(String text) {
        // Quotes the text so it parses as a JSON string literal.
        return Json.Default.decodeFromString(Date.Companion.serializer(), "\"" + text + "\"");
    }

    @Test
    public void datesGoToTextAndBackAndBadTextGivesTheDefault() {
        assertEquals("\"2024-03-05\"", Json.Default.encodeToString(Date.Companion.serializer(), new Date(2024, 3, 5)));
        assertEquals("\"7-03-05\"", Json.Default.encodeToString(Date.Companion.serializer(), new Date(7, 3, 5)));
        Date date = decode("2024-03-05");
        assertEquals(2024, date.getYear());
        assertEquals(3, date.getMonth());
        assertEquals(5, date.getDay());

        // assertSame: both a missing day and a non-numeric month give the very same default
        // object, not an equal copy.
        assertSame(Date.Companion.getDEFAULT_DATE(), decode("2024-03"));
        assertSame(Date.Companion.getDEFAULT_DATE(), decode("2024-x-05"));
    }
}
