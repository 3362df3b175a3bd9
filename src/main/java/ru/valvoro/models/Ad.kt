/*
 * Models one VAST ad as either an InLine or a Wrapper, which share their tracking lists,
 * creatives, extensions and a uuid. Ads come from a VAST `<Ad>` DOM node or from a Yandex VideoAd
 * and MediaFile pair. When a wrapper chain is resolved, `+=` folds each wrapper into the ad it
 * pointed to. That call appends to the shared mutable lists, records the wrapper's reference URI
 * and replaces the uuid, so the receiving ad's state grows with every wrapper merged into it.
 */
package ru.valvoro.models

import com.yandex.mobile.ads.instream.model.MediaFile
import com.yandex.mobile.ads.video.models.ad.VideoAd
import java.util.UUID
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

open class Ad(
    val ID: String?,
    val adSystem: String?,
    val impression: MutableList<String>,
    val errors: MutableList<String>,
    val creatives: MutableList<Creative>,
    val extensions: MutableList<Extension>,
    var uuid: String = UUID.randomUUID().toString(),
    val unwrappedLinks: MutableList<String> = mutableListOf()
) {
    // Merges the tracking data of an unwrapped wrapper into this ad
    operator fun plusAssign(ad: Ad.Wrapper) {
        impression.addAll(ad.impression)
        errors.addAll(ad.errors)
        extensions.addAll(ad.extensions)

        // Every Linear creative of this ad is combined with the same first Linear of the wrapper
        // through Linear's own `+=`. If this ad has two Linear creatives, both receive it; if the
        // wrapper has none, no creative changes.
        creatives.filterIsInstance<Creative.Linear>()
            .forEach { linear ->
                ad.creatives.filterIsInstance<Creative.Linear>().firstOrNull()?.let { linear += it }
            }
        // After several merges, unwrappedLinks lists the wrapper URIs in merge order, and uuid
        // ends up as the last merged wrapper's uuid.
        unwrappedLinks.add(ad.referenceUri)
        uuid = ad.uuid
    }

    class InLine(
        ID: String?,
        adSystem: String?,
        impression: MutableList<String>,
        errors: MutableList<String>,
        creatives: MutableList<Creative>,
        extensions: MutableList<Extension>,
        uuid: String = UUID.randomUUID().toString(),
        unwrappedLinks: MutableList<String> = mutableListOf(),
        val adTitle: String?,
        val description: String?
    ) : Ad(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks)

    class Wrapper(
        ID: String?,
        adSystem: String?,
        impression: MutableList<String>,
        errors: MutableList<String>,
        creatives: MutableList<Creative>,
        extensions: MutableList<Extension>,
        uuid: String = UUID.randomUUID().toString(),
        unwrappedLinks: MutableList<String> = mutableListOf(),
        val referenceUri: String
    ) : Ad(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks)

    companion object {

        /**
         * Wrapper is tested before InLine, so a node holding both is parsed as a Wrapper. A node
         * with neither yields null.
         */
        fun createFromXml(node: Node): Ad? {
            val wrapper = node.atXPath("Wrapper")
            val inLine = node.atXPath("InLine")
            return when {
                wrapper != null -> {
                    // `../@id` reads the id attribute of the enclosing Ad element, not of Wrapper
                    // itself.
                    val id = wrapper.atXPath("../@id")?.text()
                    val adSystem = (wrapper.atXPath("AdSystem"))?.text()
                    val impressions = mutableListOf<String>()
                    val errors = mutableListOf<String>()
                    val creatives = wrapper.xpath("Creatives/Creative").mapNotNull { Creative.createFromXml(it) }.toMutableList()
                    val extensions = mutableListOf<Extension>()
                    val uuid = UUID.randomUUID().toString()
                    val unwrappedLinks = mutableListOf<String>()

                    // Impression URLs are trimmed, and blank ones are dropped; NoBannerError texts
                    // are trimmed but blanks are kept.
                    impressions.addAll(wrapper.xpath("Impression").mapNotNull { it.text()?.trim() }.filter { it.isNotBlank() })
                    errors.addAll(wrapper.xpath("NoBannerError").mapNotNull { it.text()?.trim() })
                    extensions.addAll(wrapper.xpath("Extensions/Extension").mapNotNull { Extension.createFromXml(it) })

                    val vastAdTagURI = (wrapper.atXPath("VASTAdTagURI"))?.text()

                    // If the VASTAdTagURI lookup gives null, the `!!` throws instead of this
                    // method returning null.
                    Wrapper(id, adSystem, impressions, errors, creatives, extensions, uuid, unwrappedLinks, vastAdTagURI!!)
                }
                inLine != null -> {
                    val id = inLine.atXPath("../@id")?.text()
                    val adSystem = (inLine.atXPath("AdSystem"))?.text()
                    val impressions = mutableListOf<String>()
                    val errors = mutableListOf<String>()
                    val creatives = inLine.xpath("Creatives/Creative").mapNotNull { Creative.createFromXml(it) }.toMutableList()
                    val extensions = mutableListOf<Extension>()
                    val uuid = UUID.randomUUID().toString()
                    val unwrappedLinks = mutableListOf<String>()

                    impressions.addAll(inLine.xpath("Impression").mapNotNull { it.text()?.trim() }.filter { it.isNotBlank() })
                    errors.addAll(inLine.xpath("NoBannerError").mapNotNull { it.text()?.trim() })
                    extensions.addAll(inLine.xpath("Extensions/Extension").mapNotNull { Extension.createFromXml(it) })

                    val adTitle = (inLine.atXPath("AdTitle"))?.text()
                    val description = (inLine.atXPath("Description"))?.text()

                    InLine(id, adSystem, impressions, errors, creatives, extensions, uuid, unwrappedLinks, adTitle, description)
                }
                else -> null
            }
        }

        /**
         * Builds an InLine from an already parsed SDK ad. id and uuid are separate random UUIDs,
         * so they never match.
         */
        fun createFromAd(ad: VideoAd, mediaFile: MediaFile): InLine {
            val id = UUID.randomUUID().toString()
            val adTitle = ad.adTitle
            val description = ad.description
            val adSystem = ad.adSystem
            val impressions = mutableListOf<String>()
            val errors = mutableListOf<String>()
            val uuid = UUID.randomUUID().toString()
            // Only the "impression" and "error" tracking keys are copied. A missing key leaves
            // that list empty.
            ad.trackingEvents["impression"]?.let {
                impressions.addAll(it)
            }
            ad.trackingEvents["error"]?.let {
                errors.addAll(it)
            }

            // Creatives the converter cannot map come back as null and are dropped.
            val creatives = ad.creatives.mapNotNull { Creative.createFromCreative(it) }.toMutableList()
            val extensions = Extension.createFromMediaFile(mediaFile)
            val unwrappedLinks = mutableListOf<String>()
            return InLine(id, adSystem, impressions, errors, creatives, extensions, uuid, unwrappedLinks, adTitle, description)
        }
    }
}
