/*
 * Immutable bundle of app version, client version, debug flag and account type.
 */
package com.bravenix.pmkino3.models

data class AppInfo(
    val appVersionFull: String,
    val pmkinoClientVersion: String,
    val debug: Boolean,
    val accountType: String)
