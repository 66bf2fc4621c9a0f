/*
 * Describes a load failure by a fixed code and message, chosen by one of five factory methods,
 * plus optional details set through chainable methods. Each factory call returns a new object, so
 * appended details never carry over between errors. appendError gathers network details into one
 * string. The inner methods record a message, the network, the ad unit and the line item params,
 * each replacing any earlier value. toString prints all of it.
 */
package com.tornerel.ads.core.api.listener;

import com.tornerel.ads.core.api.model.Network;

import java.util.Map;

/**
 * Why an ad did not load. The code is one of the five kinds below; the network's own details are
 * appended, and the SDK adds where the error came from.
 */
public class AdError {
    private final int code;
    private final String message;
    private final StringBuilder errors = new StringBuilder();
    private String innerMessage;
    private Network network;
    private String adUnitId;
    private String adUnitName;
    private Map<String, String> lineItemParams;

    private AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Codes run from 0 to 4 in the order of these factories.
     */
    public static AdError INTERNAL_ERROR() {
        return new AdError(0, "Internal Error");
    }

    public static AdError INVALID_REQUEST() {
        return new AdError(1, "Invalid Request");
    }

    public static AdError NETWORK_ERROR() {
        return new AdError(2, "Network Error");
    }

    public static AdError NO_FILL() {
        return new AdError(3, "No Fill");
    }

    public static AdError TIMEOUT() {
        return new AdError(4, "Timeout");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public AdError appendError(String error) {
        // Entries are separated by "; " but nothing goes before the first; appending "a" and then
        // 2 with "b" gives "a; 2: b".
        errors.append(errors.length() > 0 ? "; " : "").append(error);
        return this;
    }

    public AdError appendError(int errorCode, String errorMessage) {
        return appendError(errorCode + ": " + errorMessage);
    }

    public AdError innerMessage(String message) {
        innerMessage = message;
        return this;
    }

    public AdError innerNetwork(Network network) {
        this.network = network;
        return this;
    }

    public AdError innerAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public AdError innerAdUnitName(String adUnitName) {
        this.adUnitName = adUnitName;
        return this;
    }

    /**
     * The map is stored as given, not copied, so later changes to it show up in toString.
     */
    public AdError innerLineItemParams(Map<String, String> lineItemParams) {
        this.lineItemParams = lineItemParams;
        return this;
    }

    @Override
    public String toString() {
        // Fields that were never set print as null.
        return "AdError{code=" + code + ", message=" + message + ", errors=" + errors
                + ", innerMessage=" + innerMessage + ", network=" + network + ", adUnitId=" + adUnitId
                + ", adUnitName=" + adUnitName + ", lineItemParams=" + lineItemParams + "}";
    }
}
