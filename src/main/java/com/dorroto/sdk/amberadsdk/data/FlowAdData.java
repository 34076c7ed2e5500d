package com.dorroto.sdk.amberadsdk.data;

/**
 * The SDK's own ad (flow ad), shown without a network: a title and the page a tap opens.
 */
public class FlowAdData {

    private final String title;
    private final String clickUrl;

    /**
     * Either field is "" when the config's flow object lacks it.
     */
    public FlowAdData(String title, String clickUrl) {
        this.title = title;
        this.clickUrl = clickUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
