/*
 * Log tag used when app open ads fail to load.
 */
@file:JvmName("AppOpenManagerKt")

package com.quanotra.helpers

const val LOG_TAG = "AppOpenManager"
