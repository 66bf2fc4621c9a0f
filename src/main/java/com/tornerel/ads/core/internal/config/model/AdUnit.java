package com.tornerel.ads.core.internal.config.model;

import com.tornerel.ads.core.api.ad.CLConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad unit of the server's "ad_config": its line items in the order they are tried, and how it
 * loads them. A unit with a "cache" object keeps ads ready (CacheLoader); any other loads one at a
 * time (SequentialLoader).
 */
public class AdUnit {

    public enum BiddingMode {
        NORMAL, SHUFFLE
    }

    private String id;
    private String name;
    private BiddingMode biddingMode;
    private CLConfig clConfig;
    private final List<LineItem> lineItems = new ArrayList<>();

    public static AdUnit parse(JSONObject object) {
        AdUnit adUnit = new AdUnit();
        adUnit.id = object.optString("id");
        adUnit.name = object.optString("name");
        // Only the exact text "shuffle" picks SHUFFLE; a missing or other value gives NORMAL.
        adUnit.biddingMode = "shuffle".equals(object.optString("bidding_mode"))
                ? BiddingMode.SHUFFLE : BiddingMode.NORMAL;
        JSONObject cache = object.optJSONObject("cache");
        if (cache != null) {
            adUnit.clConfig = CLConfig.parse(cache);
        }
        JSONArray items = object.optJSONArray("line_items");
        // With no "line_items" the list is empty; entries that are not objects are skipped, and
        // the rest keep their order.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                // A line item with an unknown "type" or "banner_size" throws here, failing the
                // whole unit.
                adUnit.lineItems.add(LineItem.parse(item, adUnit));
            }
        }
        return adUnit;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BiddingMode getBiddingMode() {
        return biddingMode;
    }

    /** Null when the unit loads its line items one at a time. */
    public CLConfig getCLConfig() {
        return clConfig;
    }

    /**
     * This is the live list, not a copy; changes to it show in the unit.
     */
    public List<LineItem> getLineItems() {
        return lineItems;
    }

    @Override
    public String toString() {
        return "AdUnit{id=" + id + ", name=" + name + ", biddingMode=" + biddingMode
                + ", clConfig=" + clConfig + ", lineItems=" + lineItems + "}";
    }
}
