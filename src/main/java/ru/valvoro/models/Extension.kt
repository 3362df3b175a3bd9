// Shell: filled by the issue on VAST ads
package ru.valvoro.models

import com.yandex.mobile.ads.instream.model.MediaFile
import org.w3c.dom.Node

class Extension {

    companion object {
        fun createFromXml(node: Node): Extension? = null

        fun createFromMediaFile(mediaFile: MediaFile): MutableList<Extension> = mutableListOf()
    }
}
