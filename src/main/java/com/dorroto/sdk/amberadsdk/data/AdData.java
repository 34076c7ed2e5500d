package com.dorroto.sdk.amberadsdk.data;

/**
 * One network step of an ad unit: which platform serves it, in which style, with which ids.
 */
public class AdData {

    /**
     * Set after construction, only for entries with a "flow" object; otherwise null.
     */
    private FlowAdData flowAdData;
    private final int platform;
    private final int adStyle;
    private final String sdkAppId;
    private final String sdkPlacementId;
    /**
     * Not a constructor argument. AdUnitConfig.load sets it after building the entry.
     */
    private String amberAdUnitId;

    /**
     * Ids absent from the config arrive as "" and numbers as 0, because the config is read with
     * optString and optInt.
     */
    public AdData(int platform, int adStyle, String sdkAppId, String sdkPlacementId) {
        this.platform = platform;
        this.adStyle = adStyle;
        this.sdkAppId = sdkAppId;
        this.sdkPlacementId = sdkPlacementId;
    }

    /** The ad a flow step shows; null for network steps. */
    public FlowAdData getFlowAdData() {
        return flowAdData;
    }

    public void setFlowAdData(FlowAdData flowAdData) {
        this.flowAdData = flowAdData;
    }

    public int getPlatform() {
        return platform;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public String getSdkPlacementId() {
        return sdkPlacementId;
    }

    /** The Amber ad unit this step belongs to. */
    public String getAmberAdUnitId() {
        return amberAdUnitId;
    }

    public void setAmberAdUnitId(String amberAdUnitId) {
        this.amberAdUnitId = amberAdUnitId;
    }
}
