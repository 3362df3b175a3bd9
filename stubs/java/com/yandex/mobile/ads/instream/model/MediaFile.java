// Stand-in for the Yandex mobile ads SDK's MediaFile, which is not available here. A plain data
// holder: the public constructor sets the url and getUrl returns it.
package com.yandex.mobile.ads.instream.model;

public class MediaFile {
    private final String url;

    public MediaFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
