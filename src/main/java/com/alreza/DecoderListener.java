package com.alreza;

import java.util.Date;

/**
 * Callbacks of the decoder's state, registered with Decoder.registerListener.
 */
public interface DecoderListener {
    void onDecoderFailed(String message, Date failureTime);

    void onDecoderConfidenceChanged(DecoderConfidence newConfidence);

    void onDecoderStartedListening();

    void onDecoderResetComplete();

    void onDecoderIdle();
}
