// Shell: filled by the issue on VAST ads
package ru.valvoro.models

import org.w3c.dom.Node

open class Creative {

    class Linear : Creative() {
        operator fun plusAssign(linear: Linear) {
        }
    }

    companion object {
        fun createFromXml(node: Node): Creative? = null

        fun createFromCreative(creative: com.yandex.mobile.ads.video.models.ad.Creative): Creative? = null
    }
}
