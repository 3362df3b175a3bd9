/*
 * Parses a VAST XML string into a DOM with external entities and external DTD loading turned off
 * where the parser allows it. Its Ad children are then split into sequenced pods, which keep their
 * sequence text, and unsequenced ads. It can also wrap a list of Yandex ads into a VAST with no
 * pods and version 0.0.
 */
package ru.valvoro.models

import java.io.IOException
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.number
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

class VAST(
    val version: Double,
    val pods: List<Pair<String?, Ad?>>,
    val ads: List<Ad?>
) {
    companion object {
        @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
        fun createFromXml(xmlString: String): VAST {
            val factory = DocumentBuilderFactory.newInstance()
            // setFeature throws ParserConfigurationException for a feature the parser lacks.
            // Because the three calls share one try, a failure skips the remaining ones and
            // parsing goes on with the defaults.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            } catch (e: ParserConfigurationException) {
                // Parser does not support these features
            }
            val builder = factory.newDocumentBuilder()
            val inputSource = InputSource(StringReader(xmlString))
            // The document element is the VAST root, whatever comment or doctype comes before it.
            return createFromXml(builder.parse(inputSource).documentElement)
        }

        fun createFromXml(xml: Node): VAST {
            // A missing version attribute gives 0.0; `version="3.0"` gives 3.0.
            val version = xml.atXPath("@version")?.number ?: 0.0
            // Pods stay in document order and are not sorted by sequence, which remains a string.
            // An Ad that is neither Wrapper nor InLine is still kept, paired with a null ad.
            val pods = xml.xpath("Ad[@sequence]").map {
                val ad = Ad.createFromXml(it)
                val seq = it.atXPath("@sequence")?.text()
                return@map Pair(seq, ad)
            }
            // Unsequenced ads that fail to parse stay in the list as null entries.
            val ads = xml.xpath("Ad[not(@sequence)]").map {
                Ad.createFromXml(it)
            }

            return VAST(version, pods, ads)
        }

        /**
         * Each YandexAd becomes an InLine through createFromAd, keeping the input order.
         */
        fun createFromVmap(adList: List<YandexAd>): VAST {
            val ads = adList.map { ad ->
                Ad.createFromAd(ad.videoAds, ad.mediaFile)
            }
            return VAST(0.0, emptyList(), ads)
        }
    }
}
