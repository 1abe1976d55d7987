/*
 * Passes a business's number and date styles to Formats.use; a null business does nothing.
 */
package com.lanvera.app.data

import com.lanvera.app.domain.Formats

internal suspend fun useBusinessFormats(business: Business?) {
    business?.let {
        Formats.use(it.numberStyle, it.dateStyle)
    }
}
