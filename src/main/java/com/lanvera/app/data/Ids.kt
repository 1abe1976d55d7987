package com.lanvera.app.data

import java.util.UUID

/** A fresh random id for a new row. */
fun newId(): String = UUID.randomUUID().toString()
