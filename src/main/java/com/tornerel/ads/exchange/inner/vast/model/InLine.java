package com.tornerel.ads.exchange.inner.vast.model;

import com.google.gson.annotations.SerializedName;

/** A VAST InLine element: its Creatives. */
public class InLine {

    /**
     * Gson fills this from the Creatives key; it stays null when absent.
     */
    @SerializedName("Creatives")
    private Creatives creatives;

    public Creatives getCreatives() {
        return creatives;
    }
}
