/*
 * Tests round-trip a ContentSignal through ISThriftParams, from object to bytes to native form and
 * back, and check that every bad input yields no message. Type resolution falls to Invalid for
 * objects with no Thrift type, null bytes and an unknown type number, and decoding gives null for
 * a wrong type, truncated bytes or bytes labelled with another type.
 */
package com.alreza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alreza.thrift.generated.ContentSignal;
import com.alreza.thrift.generated.ThriftMsgType;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ISThriftParamsTest {
    /** Its bytes include ones above 127 (UTF-8 of "é", a negative delay). */
    static final ContentSignal SIGNAL = new ContentSignal("key", "café", "https://example.com/a", "n1", "Title", "Text", -2);

    @Test
    public void aMessageSurvivesWritingReadingAndTheNativeForm() {
        ISThriftParams params = new ISThriftParams(SIGNAL);
        assertEquals(ThriftMsgType.ContentSignal, params.getType());
        assertEquals(SIGNAL, params.returnMessageOfType(ThriftMsgType.ContentSignal));
        // A params rebuilt from the native form must keep the same type, identical bytes and an
        // equal message.
        ISThriftParams back = new ISThriftParams(params.makeNative());
        assertEquals(ThriftMsgType.ContentSignal, back.getType());
        assertArrayEquals(params.getBytes(), back.getBytes());
        assertEquals(SIGNAL, back.returnMessageOfType(ThriftMsgType.ContentSignal));
    }

    @Test
    public void wrongTypesUnmappedObjectsAndBadBytesGiveNoMessage() {
        ISThriftParams params = new ISThriftParams(SIGNAL);
        assertNull(params.returnMessageOfType(ThriftMsgType.EventSignal));
        // A String maps to no Thrift message type, so the type is Invalid and there are no bytes.
        ISThriftParams unmapped = new ISThriftParams("no message");
        assertEquals(ThriftMsgType.Invalid, unmapped.getType());
        assertNull(unmapped.getBytes());

        byte[] bytes = params.getBytes();
        int content = ThriftMsgType.ContentSignal.getValue();
        // Half of a valid encoding cannot be decoded, so the message is null.
        assertNull(new ISThriftParams(content, Arrays.copyOf(bytes, bytes.length / 2)).returnMessageOfType(ThriftMsgType.ContentSignal));
        // A ContentSignal's bytes labelled as AMSignal do not decode as AMSignal.
        assertNull(new ISThriftParams(ThriftMsgType.AMSignal.getValue(), bytes).returnMessageOfType(ThriftMsgType.AMSignal));
        assertEquals(ThriftMsgType.Invalid, new ISThriftParams(content, null).getType());
        // Type number 3 resolves to Invalid, and getTypeAsInt reports Invalid's number.
        assertEquals(ThriftMsgType.Invalid.getValue(), new ISThriftParams(3, bytes).getTypeAsInt());

        ThriftParamsNative unknown = params.makeNative();
        // Changing only the native type number to 3 makes the params Invalid even though its bytes
        // are valid.
        unknown.setMMsgType(3);
        assertEquals(ThriftMsgType.Invalid, new ISThriftParams(unknown).getType());
    }
}
