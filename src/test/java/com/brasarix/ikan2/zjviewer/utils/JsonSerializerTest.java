/*
 * Checks that JsonSerializer.deSerialize returns null for null, empty, truncated and array input
 * where an object is expected, and that a parsed object survives serialize followed by
 * deSerialize.
 */
package com.brasarix.ikan2.zjviewer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Callers null-check deSerialize instead of catching: bad props must come back as null.
 */
public class JsonSerializerTest {

    static class Prop {
        String streamID;
        boolean recordFull;
    }

    @Test
    public void badInputGivesNullAndGoodInputRoundTrips() {
        assertNull(JsonSerializer.deSerialize(null, Prop.class));
        assertNull(JsonSerializer.deSerialize("", Prop.class));
        assertNull(JsonSerializer.deSerialize("{\"streamID\":", Prop.class));
        assertNull(JsonSerializer.deSerialize("[1,2]", Prop.class));

        Prop prop = JsonSerializer.deSerialize("{\"streamID\":\"1\",\"recordFull\":true}", Prop.class);
        // Only streamID is changed before the round trip, so recordFull coming back true shows
        // that untouched fields are carried over as parsed.
        prop.streamID = "0";
        Prop again = JsonSerializer.deSerialize(JsonSerializer.serialize(prop), Prop.class);
        assertEquals("0", again.streamID);
        assertEquals(true, again.recordFull);
    }
}
