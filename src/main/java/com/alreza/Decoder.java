package com.alreza;

import android.content.Context;

/**
 * The decoder as a host app uses it. There is one decoder: getInstance() gives the same object as
 * DecoderPrivate.getInstance().
 */
public abstract class Decoder {
    public static Decoder getInstance() {
        return DecoderPrivate.getInstance();
    }

    /**
     * Hands the app's context to the parts of the SDK that need it; call it before the rest.
     */
    public abstract void setApplicationContext(Context context);

    /**
     * A listener that is also an ITokenUpdateListener hears of each new token.
     */
    public abstract void registerListener(DecoderListener listener);

    public abstract void setToken(String token);

    /**
     * Gives the engine for the interface, started and with the listener registered, or null when
     * the current token does not allow it.
     */
    public abstract IEngine connectEngineListener(IEngineListener listener, Class<? extends IEngine> engineInterfaceType);

    public abstract void startDecoding();

    public abstract void stopDecoding();
}
