package com.lanvera.app.ui

// Default content type for list items: none.
object NullItemKey : Function1<Any?, Nothing?> {
    /**
     * Every item gets the same null content type, so all rows share one type.
     */
    override fun invoke(it: Any?): Nothing? =
        null
}
