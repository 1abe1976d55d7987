/*
 * Serializable signed-in user identity and tokens; a missing name decodes as empty.
 */
package com.lanvera.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Session(
  val userId: String,
  val email: String,
  val accessToken: String,
  val refreshToken: String,
  val expiresAt: Long,
  val name: String = "",
)
