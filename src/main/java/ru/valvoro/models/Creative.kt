package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

open class Creative {

    class Linear(
        val mediaFiles: MutableList<String>,
        val trackingEvents: MutableMap<String, MutableList<String>>
    ) : Creative() {
        // Adds the other creative's tracking URLs to this one's, event by event. Media files are
        // not merged: a wrapper's Linear carries none to play.
        operator fun plusAssign(linear: Linear) {
            linear.trackingEvents.forEach { (event, urls) ->
                trackingEvents.getOrPut(event) { mutableListOf() }.addAll(urls)
            }
        }
    }

    companion object {
        // Only creatives with a Linear part are read; companion and non-linear ones give null.
        fun createFromXml(node: Node): Creative? {
            val linear = node.atXPath("Linear") ?: return null
            // Media file URLs and tracking URLs are trimmed and blank ones dropped.
            val mediaFiles = linear.xpath("MediaFiles/MediaFile").mapNotNull { it.text()?.trim() }.filter { it.isNotBlank() }.toMutableList()
            val trackingEvents = mutableMapOf<String, MutableList<String>>()
            linear.xpath("TrackingEvents/Tracking").forEach {
                val event = it.atXPath("@event")?.text()
                val url = it.text()?.trim()
                if (event != null && !url.isNullOrBlank()) trackingEvents.getOrPut(event) { mutableListOf() }.add(url)
            }
            return Linear(mediaFiles, trackingEvents)
        }

        fun createFromCreative(creative: com.yandex.mobile.ads.video.models.ad.Creative): Creative? {
            val mediaFiles = creative.mediaFiles.map { it.url }.toMutableList()
            val trackingEvents = creative.trackingEvents.mapValues { it.value.toMutableList() }.toMutableMap()
            return Linear(mediaFiles, trackingEvents)
        }
    }
}
