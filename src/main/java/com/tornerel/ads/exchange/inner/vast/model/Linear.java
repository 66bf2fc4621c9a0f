package com.tornerel.ads.exchange.inner.vast.model;

import com.google.gson.annotations.SerializedName;

/** A VAST Linear element: its MediaFiles. */
public class Linear {

    /**
     * Gson fills this from the MediaFiles key; it stays null when absent.
     */
    @SerializedName("MediaFiles")
    private MediaFiles mediaFiles;

    public MediaFiles getMediaFiles() {
        return mediaFiles;
    }
}
