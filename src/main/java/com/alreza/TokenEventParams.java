package com.alreza;

/**
 * A token event: the token's id and the state it is in.
 */
public class TokenEventParams extends ProcessorEventParams {
    public enum State {
        Unknown,
        Empty,
        Valid,
        FailedVerification,
        FailedToParse,
        InvalidAppId,
        NotYetValid,
        Expired;

        public int asInt() {
            return ordinal();
        }
    }

    public final String tokenId;
    public final int tokenState;
    private final String mDescription;

    public TokenEventParams(TokenEventParamsNative nativeParams) {
        tokenId = nativeParams.getMTokenId();
        tokenState = nativeParams.getMTokenState();
        mDescription = nativeParams.GetParamsDescription();
    }

    /**
     * The event of another with the given token id and state.
     */
    public TokenEventParams(String tokenId, int tokenState, TokenEventParams other) {
        this.tokenId = tokenId;
        this.tokenState = tokenState;
        mDescription = other.mDescription;
    }

    @Override
    public String GetParamsDescription() {
        return mDescription;
    }
}
