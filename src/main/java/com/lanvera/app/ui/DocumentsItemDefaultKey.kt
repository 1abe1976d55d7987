package com.lanvera.app.ui

// Default content type for the documents list: every item reports null.
private object DocumentsItemDefaultKey : (Any?) -> Any? {
    /**
     * The item is ignored, so every document shares the one null type.
     */
    override fun invoke(item: Any?): Any? = null
}
