// Stand-in for Google Mobile Ads' AdError.
package com.google.android.gms.ads;

/**
 * Lacks Google Mobile Ads' getCode, getMessage and getDomain.
 */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\", \"Domain\": \"" + domain + "\" }";
    }
}
