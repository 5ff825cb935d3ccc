package com.dalvatix.firebaseandadsutils

/**
 * Holds one app entry's name, package id and logo as plain strings.
 */
class MoreAppsModel(
    val appName: String,
    val appPackage: String,
    val appLogo: String
)
