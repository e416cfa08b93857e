package com.sdk.getidlib.ui.common

/** BACK shows the up arrow that goes back to the previous screen. */
enum class ActionBarMode { BACK }
