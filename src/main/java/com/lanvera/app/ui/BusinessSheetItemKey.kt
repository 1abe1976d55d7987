/*
 * Adapts a per-business key lambda to an index lookup; the index must fall within items.
 */
package com.lanvera.app.ui

import com.lanvera.app.data.Business

class BusinessSheetItemKey(
    private val key: (item: Business) -> Any,
    private val items: List<Business>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
