package com.sdk.getidlib.model.app.navigation

/** One screen of the flow; isAdded marks a screen inserted after the configuration was loaded. */
data class ScreenFlowItem(val screenKey: String, val isAdded: Boolean)
