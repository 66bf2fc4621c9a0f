/*
 * Maps an HTTP status code onto one of four ExchangeAdError kinds, so callers get a typed ad error
 * instead of a raw number.
 */
package com.tornerel.ads.exchange.http;

import com.tornerel.ads.exchange.ExchangeAdError;

public class HttpErrorFactory {

    public static ExchangeAdError fromHttpStatus(int httpStatusCode) {
        ExchangeAdError error;
        // Order matters here: 504 is caught as a timeout before the >= 500 test, and every other
        // code, such as 200 or 404, falls through to invalid request.
        if (httpStatusCode == 204) {
            error = ExchangeAdError.noFill("No Fill");
        } else if (httpStatusCode == 408 || httpStatusCode == 504) {
            error = ExchangeAdError.timeOut("Http Status Code is " + httpStatusCode);
        } else if (httpStatusCode >= 500) {
            error = ExchangeAdError.internalError("Http Status Code is " + httpStatusCode);
        } else {
            error = ExchangeAdError.invalidRequest("Http Status Code is " + httpStatusCode);
        }
        return error;
    }
}
