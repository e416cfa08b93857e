/*
 * Keeps one shared, replaceable Theme whose accent and success colours are hex colour strings.
 */
package com.sdk.getidlib.app.common.objects

/** The colours the screens use; a host app may replace the theme before starting the flow. */
object ThemeInstance {
    var theme = Theme()
}

class Theme(var accentColor: String? = "#1E88E5", var successColor: String? = "#43A047")
