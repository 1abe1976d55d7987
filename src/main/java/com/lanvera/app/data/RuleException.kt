/*
 * Exception that carries only a message string and no cause.
 */
package com.lanvera.app.data

class RuleException(message: String) : Exception(message)
