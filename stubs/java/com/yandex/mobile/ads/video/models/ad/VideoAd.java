// Stand-in for the Yandex mobile ads SDK's VideoAd, which is not available here. A plain data
// holder: the public constructor sets every field and the getters return them.
package com.yandex.mobile.ads.video.models.ad;

import java.util.List;
import java.util.Map;

public class VideoAd {
    private final String adTitle;
    private final String description;
    private final String adSystem;
    private final Map<String, List<String>> trackingEvents;
    private final List<Creative> creatives;

    public VideoAd(String adTitle, String description, String adSystem,
                   Map<String, List<String>> trackingEvents, List<Creative> creatives) {
        this.adTitle = adTitle;
        this.description = description;
        this.adSystem = adSystem;
        this.trackingEvents = trackingEvents;
        this.creatives = creatives;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }
}
