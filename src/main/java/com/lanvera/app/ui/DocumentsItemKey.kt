package com.lanvera.app.ui

/**
 * Looks up the caller's key for the document at a list index.
 */
private class DocumentsItemKey(
    private val key: (item: InvoiceWithEverything) -> Any,
    private val items: List<InvoiceWithEverything>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
