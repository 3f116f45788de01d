/*
 * Checks a licence token and answers queries about it. The constructor takes JSON holding a Base64
 * "licence" and a "signature", verifies the signature with SHA256withRSA against the embedded
 * public key, then decodes the licence into JSON, requires the app's package name among its
 * applicationIDs, and reads the validity dates, ttl and server. The result is kept in tokenState.
 * Each query method calls isValid first, which compares the dates with the current time and may
 * move the state to NotYetValid or Expired, so queries give data only while the token is inside
 * its dates.
 */
package com.alreza;

import android.util.Base64;

import com.alreza.log.Logger;
import com.alreza.net.networkmanager.NetworkManager;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to provide the interpretation of a decoder token string
 *
 */
public class DecoderToken {

    private static final String TAG = "DecoderToken";

    /**
     * Base64 text of an X.509-encoded RSA public key, decoded again on each construction to check
     * the token's signature.
     */
    private String publicKey64 = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEA1SLjta0BMb476tsSRPgGzEks1Nj8VcA8poSHVH6tyQqZJn+Fmi1KmjZKlc9WRA9oebsQUVOr7alWfBPootojL0/Gvr3ZH0f9O92pyCJGFQBfnF9dXGqzxtSfNJcv0iVEqFHQ8gInMdv8I85HpB5CeKmRDOvR2ULR1tubMhmfIrz5a7fLTzsRSTU1yzphyrJW/zvQIwrft7f80FX/VLAPObh1evzgcWfYQp5wBeJihoY8a/32nvWWisziEwCNTcI4TEaUwHyjpoGkGTRiFTCU9w+uGQg4In9LV+SGyniU44QOlpqZDCY6NZBp5uRJIikzyi1aKnGU5JD9EeO7VC+3iNDsduTt6UpZHzhl6isuhn7H9/0iLrtjIPe9wAw4mRyrkWS8FdJum1KhNNI0JWqrNN2s7+yJpdfqlYgDpYrXiGzkD8QzmxT7nBYvMVhgX/vLzptDdj20Se+bXgYxdp9Gy5ExsvF40HIvFJ4JLq3CH7mymF2ZrVqoa4O0GrNHzQJJAgMBAAE=";

    /**
     * Decoded licence JSON; null unless the signature verified and the licence parsed, and reset
     * to null on any later parse failure.
     */
    private JSONObject tokenData = null;
    /**
     * Starts as Unknown; the constructor always replaces it with Empty, Valid, FailedVerification,
     * FailedToParse or InvalidAppId.
     */
    public TokenEventParams.State tokenState = TokenEventParams.State.Unknown;
    public String tokenId = "<Unknown>";
    /**
     * The three dates hold epoch 0 until a verified licence with a matching app id supplies them.
     */
    Date createdDate = new Date(0);
    Date startDate = createdDate;
    Date endDate = createdDate;
    long ttl = 0;
    public String server = null;
    /**
     * Hex digest of the whole input string, computed before parsing, so it is set even when
     * verification fails; null for null or empty input.
     */
    public String md5 = null;

    /**
     * Holds the input at first, then is replaced by the decoded licence JSON text once the
     * signature verifies.
     */
    public String tokenString = "";


    /**
     * Constructor to create a token object to interpret a decoder token string
     * @param   tokenString     The token to parse
     */
    public DecoderToken(String tokenString) {


        String licence64 = null;
        this.tokenString = tokenString;

        // Should really never happen but check anyway.
        if (tokenString == null || tokenString.isEmpty()) {
            Logger.wtf(TAG, "Supplied token is null or empty");
            tokenState = TokenEventParams.State.Empty;
        } else {

            md5 = createMD5(tokenString);

            try {
                // Get raw licence and signature bytes
                JSONObject tokenJSONData = new JSONObject(tokenString);
                // A missing "licence" or "signature" key throws JSONException, which the catch
                // below turns into FailedToParse.
                licence64 = tokenJSONData.getString("licence");
                String signature64 = tokenJSONData.getString("signature");


                // Create public key instance from supplied public key data
                X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode(publicKey64, Base64.DEFAULT));
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);

                // Use Java SHA256 signature tool to check if the licence corresponds to the signature
                Signature sig = Signature.getInstance("SHA256withRSA");
                sig.initVerify(publicKey);
                // The signature covers the bytes of the Base64 licence text as sent, not the
                // decoded JSON.
                sig.update(licence64.getBytes());
                boolean signatureVerified = sig.verify(Base64.decode(signature64, Base64.DEFAULT));
                Logger.debug(TAG, "Token signature " + (signatureVerified ? "" : "in") + "valid");
                if (signatureVerified) {
                    tokenState = TokenEventParams.State.Valid;
                } else {
                    tokenState = TokenEventParams.State.FailedVerification;
                    Logger.debug(TAG, "Licence ("+licence64.length()+" bytes) is: " + licence64);
                    Logger.debug(TAG, "Signature ("+signature64.length()+" bytes) is: " + signature64);
                }

            } catch (Exception e) {
                // Any exception here (malformed JSON, bad Base64, key or algorithm errors) gives
                // FailedToParse, kept apart from a signature that simply does not match.
                tokenState = TokenEventParams.State.FailedToParse;
                Logger.wtf(TAG, "Failed to verify signature");

                Logger.exception(TAG, e);
            }
        }

        if (tokenState == TokenEventParams.State.Valid) {

            // licence64 now holds the decoded JSON text rather than Base64.
            licence64 = new String(Base64.decode(licence64, Base64.DEFAULT));
            try {
                this.tokenString = licence64;
                tokenData = new JSONObject(licence64);

                // The id is read first so that later failure messages can include it.
                tokenId = tokenData.getString("id");

                // Check app id is valid
                JSONArray appIds = tokenData.getJSONArray("applicationIDs");
                boolean found = false;
                // With no application context, found stays false and the token becomes
                // InvalidAppId; otherwise the match is case-insensitive and stops at the first
                // hit.
                if (NetworkManager.applicationContext != null) {
                    for (int i = 0; !found && i < appIds.length(); ++i) {
                        String id = appIds.getString(i);
                        found = id.equalsIgnoreCase(NetworkManager.applicationContext.getPackageName());
                    }
                }

                if (!found) {
                    // For this state tokenData is kept but the dates, ttl and server keep their
                    // defaults.
                    tokenState = TokenEventParams.State.InvalidAppId;
                } else {
                    // Licence dates are in seconds and are converted to milliseconds, e.g. 1000
                    // becomes 1,000,000 ms.
                    startDate = new Date(TimeUnit.SECONDS.toMillis(tokenData.getLong("startDate")));
                    endDate = new Date(TimeUnit.SECONDS.toMillis(tokenData.getLong("endDate")));
                    JSONObject metaJSONData = tokenData.getJSONObject("meta");
                    createdDate = new Date(TimeUnit.SECONDS.toMillis(metaJSONData.getLong("createdDate")));
                    // ttl is stored as given, without unit conversion.
                    ttl = metaJSONData.getLong("ttl");
                    server = metaJSONData.getString("server");
                }
            } catch (JSONException e) {
                // A missing field turns the state into FailedToParse; fields already read, such as
                // tokenId, keep their values.
                tokenState = TokenEventParams.State.FailedToParse;
                Logger.wtf(TAG, "Failed to parse token data \n TokenID: " + tokenId);
                Logger.exception(TAG, e);
                tokenData = null;
            }

        } else {
            tokenData = null;
        }
    }

    /**
     * Method to check if the token is valid
     * @return  true if it is valid, false otherwise
     */
    public boolean isValid() {

        // Other states are only logged and give false without a date check.
        if (tokenState != TokenEventParams.State.Valid &&
                tokenState != TokenEventParams.State.NotYetValid &&
                tokenState != TokenEventParams.State.Expired) {
            Logger.warn(TAG, "Token is in an uncommon state tokenState(" + tokenState + ")\nTokenID: " + tokenId);
        } else {
            Date now = new Date();

            // The comparisons are strict, so a start or end exactly equal to now still counts as
            // in range.
            if (startDate.after(now)) {
                tokenState = TokenEventParams.State.NotYetValid;
                Logger.warn(TAG, "Token is not yet valid " + "\nTokenID: " + tokenId);
            } else if (endDate.before(now)) {
                tokenState = TokenEventParams.State.Expired;
                Logger.warn(TAG, "Token has expired (end="+endDate.getTime()+" now="+now.getTime()+") " + "\nTokenID: " + tokenId);
            }
        }

        return (tokenState == TokenEventParams.State.Valid);
    }

    /**
     * Method to get the echomod licence as a string
     * @return echomod licence string or null if not valid.
     */
    public String echoModToken() {

        String echoModToken = null;
        if (isValid()) {
            try {
                echoModToken = tokenData.getString("echoModLicence");
            } catch (JSONException e) {
                // A missing key sets FailedToParse, so isValid and every later query on this token
                // return false or null.
                tokenState = TokenEventParams.State.FailedToParse;
                Logger.wtf(TAG, "Failed to extract EchoMod data from token. \nTokenID: " + tokenId);
                Logger.exception(TAG, e);
            }
        }
        return echoModToken;
    }

    /**
     * Method to check if a given engine is allowed by the decoder token
     * @param   engineName      The engine name to check against
     * @return  true if it is allowed, false otherwise
     */
    public boolean allowsEngine(String engineName) {
        boolean allowed = false;

        if (isValid()) {
            try {
                JSONArray engines = tokenData.getJSONArray("engines");
                // Matching is exact and case-sensitive on each engine's "type", stopping at the
                // first match; a parse error leaves the result false and leaves tokenState
                // unchanged.
                for (int i = 0; !allowed && i < engines.length(); ++i) {
                    allowed = engineName.equals(engines.getJSONObject(i).getString("type"));
                }
            } catch (JSONException e) {
                Logger.wtf(TAG, "Failed to extract engines list from token. \nTokenID: " + tokenId);
                Logger.exception(TAG, e);
            }
        }

        return allowed;
    }

    /**
     * Method to get the configuration parameters for the given engine from the token,
     * @param engineType    The name of the engine
     * @return  the json object for the engine configuration data or null if there isn't one.
     */
    public JSONObject parametersForEngine(String engineType) {
        JSONObject engineParams = null;

        if (isValid()) {
            try {
                JSONArray engines = tokenData.getJSONArray("engines");
                for (int i = 0; i < engines.length(); ++i) {
                    JSONObject element = engines.getJSONObject(i);
                    // Returns the first engine entry whose "type" matches; if a parse error occurs
                    // before a match, the result stays null.
                    if (engineType.equals(element.getString("type"))) {
                        engineParams = element;
                        break;
                    }
                }
            } catch (JSONException e) {
                Logger.wtf(TAG, "Failed to extract the parameters for engine "+engineType+": " +
                        e.getMessage() + " \nTokenID: " + tokenId);
                Logger.exception(TAG, e);
            }
        }

        return engineParams;
    }

    private String createMD5(String token) {

        String md5 = null;

        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(token.getBytes());
            StringBuffer md5sb = new StringBuffer();
            for (byte b : messageDigest) {
                // OR-ing 0x100 forces three hex digits and substring(1,3) keeps the last two, so
                // byte 0x0A becomes "10a" and then "0a", which gives a 32-character lowercase
                // digest.
                md5sb.append(Integer.toHexString(b & 0xFF | 0x100).substring(1,3));
            }
            md5 = md5sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // DO NOTHING.
        }

        // Null if the MD5 algorithm is not available.
        return md5;
    }
}
