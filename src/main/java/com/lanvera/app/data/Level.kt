package com.lanvera.app.data

/** How much of an item is at one place. */
data class Level(val itemId: String, val placeId: String, val quantityMilli: Long)
