/*
 * Adapts a per-business content-type lambda to an index-based lookup, reading items[index].
 */
package com.lanvera.app.ui

import com.lanvera.app.data.Business

class BusinessSheetItemContentType(
    private val contentType: (item: Business) -> Any?,
    private val items: List<Business>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
