package com.lanvera.app.ui

// Default content type for the business list: every item reports null.
object BusinessSheetItemDefaultKey : (Any?) -> Any? {
    /**
     * The item is ignored, so every business shares the one null type.
     */
    override fun invoke(item: Any?): Any? = null
}
