package ru.valvoro.models

import com.yandex.mobile.ads.instream.model.MediaFile
import com.yandex.mobile.ads.video.models.ad.VideoAd

// One ad from the Yandex SDK together with the media file chosen for it; VAST.createFromVmap
// turns a list of these into InLine ads.
class YandexAd(val videoAds: VideoAd, val mediaFile: MediaFile)
