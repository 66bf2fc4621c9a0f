package com.tornerel.ads.exchange.inner.vast.model;

import com.google.gson.annotations.SerializedName;

/** A VAST Ad element: its InLine part. */
public class Ad {

    /**
     * Gson fills this from the InLine key; it stays null when absent.
     */
    @SerializedName("InLine")
    private InLine inLine;

    public InLine getInLine() {
        return inLine;
    }
}
