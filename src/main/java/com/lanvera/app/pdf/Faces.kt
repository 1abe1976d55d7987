/*
 * Chooses the typeface for each text mark from the bold and serif flags. `load` replaces only the
 * sans faces with the bundled document font, and the serif faces never change.
 */
package com.lanvera.app.pdf

import android.content.Context
import android.graphics.Typeface
import com.lanvera.app.R

/**
 * Typefaces for page rendering; [load] swaps in the document font.
 */
internal object Faces {
    private var plain: Typeface = Typeface.SANS_SERIF
    private var bold: Typeface = Typeface.DEFAULT_BOLD
    private val serif = Typeface.create(Typeface.SERIF, Typeface.NORMAL)
    private val serifBold = Typeface.create(Typeface.SERIF, Typeface.BOLD)

    fun load(context: Context) {
        // If the font resource fails to load, the defaults stay in place.
        val f = runCatching { context.resources.getFont(R.font.document) }.getOrNull() ?: return
        plain = Typeface.create(f, Typeface.NORMAL)
        bold = Typeface.create(f, Typeface.BOLD)
    }

    fun of(bold: Boolean, serif: Boolean): Typeface =
        if (serif) (if (bold) serifBold else Faces.serif)!! else if (bold) Faces.bold else plain
}
