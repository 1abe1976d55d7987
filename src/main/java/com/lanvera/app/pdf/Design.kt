package com.lanvera.app.pdf

import com.lanvera.app.domain.Contact
import com.lanvera.app.domain.Template

/**
 * What to draw, not how.
 *
 * Everything a document carries beyond its data: brand colors, resolved
 * images, a note and saved contacts.
 */
data class Design(
    val template: Template,
    val color: Int,
    val accent: Int = color,
    val gradient: Boolean = false,
    val logo: Pic? = null,
    val signature: Pic? = null,
    val note: String = "",
    val contacts: List<Pair<Contact, String>> = emptyList(),
)
