package com.zenrenor.shreekrishnaleela.adapters

/**
 * Holds one app entry's name, package id and logo as plain strings; despite the name it is not a
 * RecyclerView adapter.
 */
class MoreAppsAdapter(
    val appName: String,
    val appPackage: String,
    val appLogo: String
)
