/*
 * Gives null as the content type for every item.
 */
package com.lanvera.app.ui

object NullItemType : (Any) -> Any? {
    override fun invoke(it: Any): Any? = null
}
