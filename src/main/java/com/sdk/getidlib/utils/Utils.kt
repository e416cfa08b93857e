/*
 * Thin wrappers over Android colour parsing and the Localization "fields" table.
 */
package com.sdk.getidlib.utils

import android.graphics.Color
import com.sdk.getidlib.app.common.objects.Localization

/**
 * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
 */
object ColorUtils {
    /** The colour of a "#RRGGBB" or "#AARRGGBB" string. */
    fun parse(hex: String) = Color.parseColor(hex)
}

object FieldTranslationHelper {
    /** The name of a document field, such as "first-name", for the user. */
    fun getTranslatedField(field: String) = Localization.translation("fields", field)
}
