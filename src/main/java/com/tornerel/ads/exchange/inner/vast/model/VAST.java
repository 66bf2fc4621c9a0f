/*
 * Root of a parsed VAST response, mapping the version attribute and the Ad list through Gson
 * names. isValid walks only the first entry at each level, Ad, InLine, Creatives, Creative,
 * Linear, MediaFiles and MediaFile, and reports whether that media file carries a URL.
 */
package com.tornerel.ads.exchange.inner.vast.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VAST {

    @SerializedName("@version")
    private String version;

    @SerializedName("Ad")
    private List<Ad> ads;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Ad> getAd() {
        return ads;
    }

    public void setAd(List<Ad> ad) {
        ads = ad;
    }

    /**
     * Every level returns false on null or empty instead of throwing, so a missing element
     * anywhere in the chain means invalid.
     */
    public boolean isValid() {
        // 至少有了第一层 MediaFile 的地址
        if (ads == null || ads.isEmpty()) {
            return false;
        } else {
            // Only index 0 is checked at each level; later ads, creatives or linears are never
            // looked at, even when the first one is incomplete.
            Ad ad = ads.get(0);
            if (ad == null) return false;
            InLine inline = ad.getInLine();
            if (inline == null) return false;
            Creatives creatives = inline.getCreatives();
            if (creatives == null) return false;
            List<Creative> creativeList = creatives.getCreative();
            if (creativeList == null || creativeList.isEmpty()) return false;
            Creative creative = creativeList.get(0);
            if (creative == null) return false;
            List<Linear> linearList = creative.getLinear();
            if (linearList == null || linearList.isEmpty()) return false;
            Linear linear = linearList.get(0);
            if (linear == null) return false;
            MediaFiles mediaFiles = linear.getMediaFiles();
            if (mediaFiles == null) return false;
            List<MediaFile> mediaFileList = mediaFiles.getMediaFile();
            if (mediaFileList == null || mediaFileList.isEmpty()) return false;
            MediaFile mediaFile = mediaFileList.get(0);
            if (mediaFile == null) return false;
            // Valid means the first MediaFile has a non-empty URL. Size is not checked here, so
            // getBestMediaFile may still fall back to the first file.
            return !TextUtils.isEmpty(mediaFile.getValue());
        }
    }
}
