package com.tornerel.ads.exchange;

/**
 * Why an exchange request failed: a code (0 internal error, 1 invalid request, 2 network error,
 * 3 no fill, 4 timeout) and a message.
 */
public class ExchangeAdError {
    private final int code;
    private final String message;

    /**
     * Takes any code; the factory methods below cover codes 0, 1, 3 and 4.
     */
    public ExchangeAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The message is kept exactly as given.
     */
    public static ExchangeAdError internalError(String message) {
        return new ExchangeAdError(0, message);
    }

    public static ExchangeAdError invalidRequest(String message) {
        return new ExchangeAdError(1, message);
    }

    public static ExchangeAdError noFill(String message) {
        return new ExchangeAdError(3, message);
    }

    public static ExchangeAdError timeOut(String message) {
        return new ExchangeAdError(4, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
