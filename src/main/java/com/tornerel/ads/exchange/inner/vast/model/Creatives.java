package com.tornerel.ads.exchange.inner.vast.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A VAST Creatives element: the list of its Creative elements. */
public class Creatives {

    /**
     * Gson fills this from the Creative key; it stays null, not empty, when absent.
     */
    @SerializedName("Creative")
    private List<Creative> creatives;

    public List<Creative> getCreative() {
        return creatives;
    }
}
