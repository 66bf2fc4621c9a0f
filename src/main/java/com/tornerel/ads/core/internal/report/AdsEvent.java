/*
 * Holds the fields of one report event. They are set only through the nested EventBuilder, whose
 * setters each write one field and return the builder so calls can be chained, and they are read
 * back through the getters.
 */
package com.tornerel.ads.core.internal.report;

/**
 * One ads event as ReportUtils sends it: what happened (etype) to which ad unit and line item.
 */
public class AdsEvent {
    private String eventType;
    private String eventId;
    private String adId;
    private String medId;
    /**
     * Numeric fields the builder never sets read as 0, as Java defaults them.
     */
    private int networkId;
    private String adName;
    private String medName;
    private float ecpm;
    /**
     * result and subResult start as the empty string, so an unset value reads as "" and not null;
     * the other String fields stay null until a setter gives them a value.
     */
    private String result = "";
    private String subResult = "";
    private int rewardVideo;

    public String getEventType() {
        return eventType;
    }

    public String getEventId() {
        return eventId;
    }

    public String getAdId() {
        return adId;
    }

    public String getMedId() {
        return medId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getAdName() {
        return adName;
    }

    public String getMedName() {
        return medName;
    }

    public float getEcpm() {
        return ecpm;
    }

    public String getResult() {
        return result;
    }

    public String getSubResult() {
        return subResult;
    }

    public int getRewardVideo() {
        return rewardVideo;
    }

    public static class EventBuilder {
        /**
         * The builder makes one AdsEvent when it is created, and every setter writes straight into
         * that object.
         */
        private final AdsEvent event = new AdsEvent();

        public EventBuilder setEventType(String eventType) {
            event.eventType = eventType;
            return this;
        }

        public EventBuilder setEventId(String eventId) {
            event.eventId = eventId;
            return this;
        }

        public EventBuilder setAdId(String adId) {
            event.adId = adId;
            return this;
        }

        public EventBuilder setMedId(String medId) {
            event.medId = medId;
            return this;
        }

        public EventBuilder setNetworkId(int networkId) {
            event.networkId = networkId;
            return this;
        }

        public EventBuilder setAdName(String adName) {
            event.adName = adName;
            return this;
        }

        public EventBuilder setMedName(String medName) {
            event.medName = medName;
            return this;
        }

        public EventBuilder setEcpm(float ecpm) {
            event.ecpm = ecpm;
            return this;
        }

        public EventBuilder setResult(String result) {
            event.result = result;
            return this;
        }

        public EventBuilder setRewardVideo(int rewardVideo) {
            event.rewardVideo = rewardVideo;
            return this;
        }

        public AdsEvent build() {
            // Each call returns that same instance, so setters called after build also change an
            // event already handed out.
            return event;
        }
    }
}
