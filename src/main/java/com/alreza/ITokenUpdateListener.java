package com.alreza;

import java.util.Date;

/**
 * Implemented by a DecoderListener that wants to hear of each new decoder token.
 */
public interface ITokenUpdateListener {
    void onTokenUpdated(String tokenId, Date startTime, Date endTime, long ttl);
}
