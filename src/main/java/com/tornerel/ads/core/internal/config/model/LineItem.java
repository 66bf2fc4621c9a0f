/*
 * Builds one line item from its server JSON and holds the values, linked back to the AdUnit that
 * parsed it. parse fills each field and uses defaults for absent keys. update copies a newer parse
 * into this object in place but keeps the id, so code already holding this object sees the new
 * settings under the same key. Four getters return that same id under different names.
 */
package com.tornerel.ads.core.internal.config.model;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.Network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * One network placement of an ad unit: which adapter loads it, and the times (milliseconds) that
 * bound its loading. Its id is also the key loaders keep its adapter under.
 */
public class LineItem implements ILineItem {

    /**
     * Parsed from "banner_size" by exact, case-sensitive constant name.
     */
    public enum BannerAdSize {
        BANNER_320_50, BANNER_320_100, BANNER_300_250, BANNER_468_60, BANNER_728_90, SMART_BANNER
    }

    /**
     * getAdUnitId and getAdUnitName read through this reference, so both depend on it having been
     * set by parse or update.
     */
    private AdUnit adUnit;
    private String id;
    private String name;
    private Network network;
    private AdType adType;
    private String adapterClassName;
    private float ecpm;
    private boolean headerBidding;
    private int requestTimeOut;
    private int fillInterval;
    private int noFillInterval;
    private int errorInterval;
    private int bannerRefreshInterval;
    private BannerAdSize bannerAdSize;
    private Map<String, String> lineItemParams;

    /**
     * Package-private; AdUnit.parse calls it for each object in "line_items".
     */
    static LineItem parse(JSONObject object, AdUnit adUnit) {
        LineItem lineItem = new LineItem();
        lineItem.adUnit = adUnit;
        lineItem.id = object.optString("id");
        lineItem.name = object.optString("name");
        // An absent "network" key reaches fromId as 0.
        lineItem.network = Network.fromId(object.optInt("network"));
        // valueOf needs "type" to match a constant name exactly; any other text makes it throw
        // IllegalArgumentException out of parse.
        lineItem.adType = AdType.valueOf(object.optString("type"));
        lineItem.adapterClassName = object.optString("adapter");
        // An absent "ecpm" gives 0, which ranks lowest when loaders compare ready adapters by
        // eCPM.
        lineItem.ecpm = (float) object.optDouble("ecpm", 0);
        lineItem.headerBidding = object.optBoolean("header_bidding");
        // An absent "request_timeout" gives 30000 ms, while the interval fields below default to
        // 0.
        lineItem.requestTimeOut = object.optInt("request_timeout", 30000);
        lineItem.fillInterval = object.optInt("fill_interval");
        lineItem.noFillInterval = object.optInt("no_fill_interval");
        lineItem.errorInterval = object.optInt("error_interval");
        lineItem.bannerRefreshInterval = object.optInt("banner_refresh_interval");
        // An absent "banner_size" gives BANNER_320_50; a name that matches no constant throws, as
        // with the type.
        lineItem.bannerAdSize = BannerAdSize.valueOf(object.optString("banner_size", "BANNER_320_50"));
        // Each parse makes its own map, so update can take over the newer map by reference.
        lineItem.lineItemParams = new HashMap<>();
        JSONObject params = object.optJSONObject("params");
        if (params != null) {
            // Every value is read with optString, so numbers and booleans in "params" are stored
            // as their string form.
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                lineItem.lineItemParams.put(key, params.optString(key));
            }
        }
        return lineItem;
    }

    /** Takes the values of a newer copy of this line item. */
    public void update(LineItem lineItem) {
        // The id is deliberately not copied; after update, this object and the newer copy share
        // one params map.
        adUnit = lineItem.adUnit;
        name = lineItem.name;
        network = lineItem.network;
        adType = lineItem.adType;
        adapterClassName = lineItem.adapterClassName;
        ecpm = lineItem.ecpm;
        headerBidding = lineItem.headerBidding;
        requestTimeOut = lineItem.requestTimeOut;
        fillInterval = lineItem.fillInterval;
        noFillInterval = lineItem.noFillInterval;
        errorInterval = lineItem.errorInterval;
        bannerRefreshInterval = lineItem.bannerRefreshInterval;
        bannerAdSize = lineItem.bannerAdSize;
        lineItemParams = lineItem.lineItemParams;
    }

    public String getId() {
        return id;
    }

    public String getLineItemId() {
        return id;
    }

    /**
     * Same value as getId and getLineItemId, used where the line item acts as a map key.
     */
    public String getKey() {
        return id;
    }

    /** What adapters tell their loader about this line item: its key. */
    public String getInfo() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public float getEcpm() {
        return ecpm;
    }

    public boolean isHeaderBidding() {
        return headerBidding;
    }

    public int getRequestTimeOut() {
        return requestTimeOut;
    }

    public int getFillInterval() {
        return fillInterval;
    }

    public int getNoFillInterval() {
        return noFillInterval;
    }

    public int getErrorIntervalConfig() {
        return errorInterval;
    }

    public int getBannerRefreshInterval() {
        return bannerRefreshInterval;
    }

    public BannerAdSize getBannerAdSize() {
        return bannerAdSize;
    }

    @Override
    public Map<String, String> getLineItemParams() {
        return lineItemParams;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public String getAdUnitId() {
        return adUnit.getId();
    }

    public String getAdUnitName() {
        return adUnit.getName();
    }

    /**
     * Gives the ad type's loader tag, e.g. "TorneRelAds_Banner" for a banner line item.
     */
    public String getTagPrefix() {
        return adType.getTag();
    }

    /**
     * Name first, then network and id in parentheses, meant for short log lines.
     */
    public String getDebugInfo() {
        return name + "(" + network + ", " + id + ")";
    }

    public String getLogString() {
        return toString();
    }

    @Override
    public String toString() {
        // Leaves out the intervals, banner fields and owning unit.
        return "LineItem{id=" + id + ", name=" + name + ", network=" + network + ", adType=" + adType
                + ", adapter=" + adapterClassName + ", ecpm=" + ecpm + ", headerBidding=" + headerBidding
                + ", requestTimeOut=" + requestTimeOut + ", params=" + lineItemParams + "}";
    }
}
