/*
 * Wraps a suspending block; invoking the instance runs it and returns its result.
 */
package com.lanvera.app.data

internal class WriteBlock(
  private val block: suspend () -> Any?,
) {
    suspend operator fun invoke(): Any? {
        return block()
    }
}
