/*
 * Returns null for every item, so no item gets a key.
 */
package com.lanvera.app.ui

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
