// Stand-in for the Yandex mobile ads SDK's creative of a VideoAd, which is not available here. A
// plain data holder: the public constructor sets every field and the getters return them.
package com.yandex.mobile.ads.video.models.ad;

import java.util.List;
import java.util.Map;

import com.yandex.mobile.ads.instream.model.MediaFile;

public class Creative {
    private final List<MediaFile> mediaFiles;
    private final Map<String, List<String>> trackingEvents;

    public Creative(List<MediaFile> mediaFiles, Map<String, List<String>> trackingEvents) {
        this.mediaFiles = mediaFiles;
        this.trackingEvents = trackingEvents;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }
}
