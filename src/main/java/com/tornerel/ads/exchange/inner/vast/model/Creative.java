package com.tornerel.ads.exchange.inner.vast.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A VAST Creative element: its Linear elements. */
public class Creative {

    /**
     * Gson fills this from the Linear key; it stays null, not empty, when absent.
     */
    @SerializedName("Linear")
    private List<Linear> linears;

    public List<Linear> getLinear() {
        return linears;
    }
}
