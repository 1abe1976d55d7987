package com.lanvera.app.ui

// Maps an item index to the content type of the item at that index.
class RecurringItemTypes(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Index must be within items, else the list lookup throws.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
