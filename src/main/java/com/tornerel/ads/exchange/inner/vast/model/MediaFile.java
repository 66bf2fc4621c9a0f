package com.tornerel.ads.exchange.inner.vast.model;

import com.google.gson.annotations.SerializedName;

/** A VAST MediaFile element: its width and height attributes and its text, the file's URL. */
public class MediaFile {

    /**
     * Null when the element has no width attribute. The Integer type keeps a missing value apart
     * from 0.
     */
    @SerializedName("@width")
    private Integer width;

    @SerializedName("@height")
    private Integer height;

    @SerializedName("#text")
    private String value;

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getValue() {
        return value;
    }
}
