package com.lanvera.app.ui

import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.lanvera.app.share.Pictures

/** Decoded logo images, cached by their encoded data so they are not decoded again. */
object Logos {
    /**
     * Holds at most 60 images, counting each entry as one.
     */
    private val kept = LruCache<String, ImageBitmap>(60)

    fun of(data: String): ImageBitmap? {
        // Empty data is never decoded or cached and always gives null.
        if (data.isEmpty()) return null
        return kept.get(data) ?: run {
            val image = Pictures.decode(data)?.asImageBitmap()
            // Failed decodes are not cached, so bad data is decoded again on every call.
            if (image != null) kept.put(data, image)
            image
        }
    }
}
