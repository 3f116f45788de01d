/*
 * Checks that Messenger delivers a sent message once to each receiver registered for its type,
 * even one registered twice, never to receivers of other types, and no longer after unregistering.
 * Plain lists suffice because delivery is asserted straight after sendMessage returns.
 */
package com.alreza.messaging;

import static org.junit.Assert.assertEquals;

import com.alreza.DecoderPrivate;
import com.alreza.ISThriftParams;
import com.alreza.thrift.generated.ContentSignal;
import com.alreza.thrift.generated.ThriftMsgType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {
    @Test
    public void aSentMessageReachesEachReceiverOfItsTypeOnce() {
        DecoderPrivate.getInstance(); // starts the bus
        List<Object> content = new ArrayList<>(), events = new ArrayList<>();
        IThriftMessageReceiver contentReceiver = params -> content.add(params.returnMessageOfType(ThriftMsgType.ContentSignal));
        IThriftMessageReceiver eventReceiver = events::add;
        Messenger.registerListener(ThriftMsgType.ContentSignal, contentReceiver);
        // This second registration of the same receiver must not cause a second delivery, as the
        // single-element list below shows.
        Messenger.registerListener(ThriftMsgType.ContentSignal, contentReceiver);
        Messenger.registerListener(ThriftMsgType.EventSignal, eventReceiver);
        try {
            ContentSignal signal = new ContentSignal("key", "value", "https://example.com/", "n", "title", "text", 5);
            Messenger.sendMessage(new ISThriftParams(signal));
            assertEquals(List.of(signal), content);
            assertEquals(List.of(), events);
            Messenger.unregisterListener(ThriftMsgType.ContentSignal, contentReceiver);
            // Sent again after unregistering, the signal is not added, so content stays at one
            // entry.
            Messenger.sendMessage(new ISThriftParams(signal));
            assertEquals(1, content.size());
        } finally {
            // Clears both registrations on the class-level Messenger even when an assertion above
            // fails.
            Messenger.unregisterListener(ThriftMsgType.ContentSignal, contentReceiver);
            Messenger.unregisterListener(ThriftMsgType.EventSignal, eventReceiver);
        }
    }
}
