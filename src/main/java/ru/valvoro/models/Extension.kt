package ru.valvoro.models

import com.yandex.mobile.ads.instream.model.MediaFile
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

// One VAST <Extension>: its type attribute and its trimmed text.
class Extension(val type: String, val value: String?) {

    companion object {
        // An Extension without a type attribute gives null.
        fun createFromXml(node: Node): Extension? {
            val type = node.atXPath("@type")?.text() ?: return null
            return Extension(type, node.text()?.trim())
        }

        // The media file the SDK chose for an ad, kept as an extension of type "MediaFile".
        fun createFromMediaFile(mediaFile: MediaFile): MutableList<Extension> =
            mutableListOf(Extension("MediaFile", mediaFile.url))
    }
}
