package com.lanvera.app.ui

/**
 * Looks up the caller's content type for the document at an index.
 */
private class DocumentsItemContentType(
    private val contentType: (item: InvoiceWithEverything) -> Any?,
    private val items: List<InvoiceWithEverything>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
