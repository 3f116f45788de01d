/*
 * Tests build token strings by hand and check how DecoderToken classifies them and what it then
 * permits. A base64 licence JSON is paired with a signature that fails verification, so the tests
 * exercise the refusing paths: no engine is licensed, parameters and the echoModToken are null,
 * and licence fields keep defaults, while the raw string and its md5 are kept. The md5 helper
 * computes the digest independently, so the token's stored value can be compared with it. Engine
 * lookup is checked for every engine interface, for a null token and for the base IEngine type.
 */
package com.alreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.alreza.analyticsengine.IAnalyticsEngine;
import com.alreza.contentengine.IContentEngine;
import com.alreza.eventengine.IEventEngine;
import com.alreza.eventengine2.IEventEngine2;
import com.alreza.heartbeatengine.IHeartbeatEngine;
import com.alreza.pluginengine.IPluginEngine;
import com.alreza.triggerengine.ITriggerEngine;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecoderTokenTest {
    /** A licence for this app naming two engines, in a well-formed token whose signature no key made. */
    static final String LICENCE = Base64.getEncoder().encodeToString(("{\"id\":\"T1\",\"applicationIDs\":[\"com.valdano.gumballvipus\"],"
            + "\"startDate\":0,\"endDate\":4102444800,\"echoModLicence\":\"E\",\"engines\":[{\"type\":\"TRIGGER\"},{\"type\":\"EVENT2\"}],"
            + "\"meta\":{\"createdDate\":0,\"ttl\":60,\"server\":\"https://server.invalid\"}}").getBytes());
    /**
     * A JSON wrapper holding the base64 licence and a base64 signature, built in the static block.
     */
    static final String UNSIGNED;
    static {
        byte[] signature = new byte[384]; // the key's length, so it is checked, and fails
        signature[383] = 1;
        UNSIGNED = "{\"licence\":\"" + LICENCE + "\",\"signature\":\"" + Base64.getEncoder().encodeToString(signature) + "\"}";
    }

    static class TokenHeard implements DecoderListener, ITokenUpdateListener {
        final List<String> heard = new CopyOnWriteArrayList<>();
        /**
         * Dates are recorded as epoch milliseconds, so a token that failed verification shows up
         * as "<Unknown> 0 0 0".
         */
        public void onTokenUpdated(String id, Date start, Date end, long ttl) { heard.add(id + " " + start.getTime() + " " + end.getTime() + " " + ttl); }
        public void onDecoderFailed(String message, Date failureTime) {}
        public void onDecoderConfidenceChanged(DecoderConfidence c) {}
        public void onDecoderStartedListening() {}
        public void onDecoderResetComplete() {}
        public void onDecoderIdle() {}
    }

    static String md5(String text) throws Exception {
        // Signum 1 keeps the BigInteger non-negative, and %032x left-pads with zeros, so a digest
        // whose first byte is 0x00 still prints 32 hex digits instead of 30.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }

    @Test
    public void aTokenSetOnTheDecoderReachesTokenListenersAndLicensesNoEngine() {
        Decoder decoder = Decoder.getInstance();
        decoder.setApplicationContext(RuntimeEnvironment.getApplication());
        TokenHeard listener = new TokenHeard();
        decoder.registerListener(listener);
        decoder.registerListener(new DecoderTest.Heard()); // no token listener: passed over
        decoder.setToken(UNSIGNED);
        // Checked right after setToken with no await, so token listeners are called before
        // setToken returns.
        assertEquals(List.of("<Unknown> 0 0 0"), listener.heard);
        assertEquals(TokenEventParams.State.FailedVerification, DecoderPrivate.getInstance().currentToken().tokenState);
        // Connecting a listener to IEventEngine2 gives null because the decoder's current token
        // failed verification.
        assertNull(decoder.connectEngineListener(new DecoderTest.Heard(), IEventEngine2.class));
    }

    @Test
    public void emptyAndUnparsableTokens() throws Exception {
        // Both null and the empty string are classed as Empty and have no md5.
        for (String text : new String[] { null, "" }) {
            DecoderToken token = new DecoderToken(text);
            assertEquals(TokenEventParams.State.Empty, token.tokenState);
            assertNull(token.md5);
        }
        // The second text is valid JSON carrying a licence but no signature, and is still
        // FailedToParse; both texts keep the md5 of their own text.
        for (String text : List.of("not JSON", "{\"licence\":\"" + LICENCE + "\"}")) {
            DecoderToken token = new DecoderToken(text);
            assertEquals(TokenEventParams.State.FailedToParse, token.tokenState);
            assertFalse(token.isValid());
            assertEquals(md5(text), token.md5);
        }
    }

    @Test
    public void aWronglySignedTokenRefusesEverythingAndKeepsItsState() throws Exception {
        DecoderToken token = new DecoderToken(UNSIGNED);
        assertEquals(TokenEventParams.State.FailedVerification, token.tokenState);
        assertFalse(token.isValid());
        assertFalse(token.allowsEngine("TRIGGER"));
        assertNull(token.parametersForEngine("TRIGGER"));
        assertNull(token.echoModToken());
        // Checked again after the queries, to show that asking for engines or parameters leaves
        // the state unchanged.
        assertEquals(TokenEventParams.State.FailedVerification, token.tokenState);
        assertEquals("<Unknown>", token.tokenId);
        assertNull(token.server);
        // The licence's endDate is not taken from a token that failed verification, so it stays at
        // 0.
        assertEquals(0, token.endDate.getTime());
        assertEquals(UNSIGNED, token.tokenString);
        assertEquals(md5(UNSIGNED), token.md5);
    }

    @Test
    public void getEngineOfTypeRefusesEveryEngineToATokenThatDoesNotVerify() throws Exception {
        DecoderToken token = new DecoderToken(UNSIGNED);
        List<Class<? extends IEngine>> types = List.of(ITriggerEngine.class, IEventEngine.class, IEventEngine2.class,
                IHeartbeatEngine.class, IAnalyticsEngine.class, IPluginEngine.class, IContentEngine.class);
        for (Class<? extends IEngine> type : types)
            assertThrows(type.getSimpleName(), UnlicensedEngineException.class, () -> Engine.getEngineOfType(type, token));
        // A null token is refused with the same exception.
        assertThrows(UnlicensedEngineException.class, () -> Engine.getEngineOfType(ITriggerEngine.class, null));
        // The base IEngine type maps to no engine, so it gives null instead of throwing.
        assertNull(Engine.getEngineOfType(IEngine.class, token));
    }
}
