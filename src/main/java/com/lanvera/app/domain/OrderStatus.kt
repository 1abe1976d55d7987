/*
 * Four plain states an order can be in, with no labels.
 */
package com.lanvera.app.domain

enum class OrderStatus { DRAFT, OPEN, DONE, VOID }
