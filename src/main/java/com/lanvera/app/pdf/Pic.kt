package com.lanvera.app.pdf

/** A picture with its size and the backend's own source object. */
class Pic(val width: Int, val height: Int, val source: Any)
