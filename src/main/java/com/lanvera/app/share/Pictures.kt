package com.lanvera.app.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Contact
import com.lanvera.app.pdf.Design
import com.lanvera.app.pdf.Pic
import com.lanvera.app.pdf.Tint

/** Stored pictures (a logo, a signature): PNG bytes as Base64 text. */
object Pictures {

    /** The picture in [data], or null when it is empty or not a picture. */
    fun decode(data: String): Bitmap? {
        val bytes = runCatching { Base64.decode(data, Base64.DEFAULT) }.getOrNull() ?: return null
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}

/** A picture for the pages, or null. */
private fun picOf(data: String): Pic? = Pictures.decode(data)?.let { Pic(it.width, it.height, it) }

/**
 * The business's design for its documents: template, colours, signature, footer note and
 * socials, and its logo when [logo] is true.
 */
fun designOf(b: Business, logo: Boolean): Design = Design(
    template = b.template,
    color = Tint.parse(b.brandColor),
    accent = Tint.parse(b.accentColor),
    gradient = b.gradient,
    logo = if (logo) picOf(b.logoData) else null,
    signature = picOf(b.signatureData),
    note = b.footerNote,
    contacts = Contact.read(b.socials),
)
