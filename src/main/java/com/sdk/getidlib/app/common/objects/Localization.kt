/*
 * Holds the library's texts in memory as sections of key-to-text maps, read once from the bundled
 * localization.json, and looks them up by section and key. The texts section is keyed by
 * TranslationKey names and the countries section by short country codes. Until load has run, and
 * for any missing entry, a lookup returns the key itself.
 */
package com.sdk.getidlib.app.common.objects

import android.content.Context
import com.google.gson.Gson

/**
 * The library's English texts, the names of the document's fields and of the countries, from the
 * bundled localization.json, loaded once at start.
 */
object Localization {
    private var data: Map<String, Map<String, String>> = emptyMap()

    /**
     * Reads the file only while nothing is held, so later calls keep the first result. Gson builds
     * nested maps from the JSON objects, and the unchecked cast treats them as sections.
     */
    @Suppress("UNCHECKED_CAST")
    fun load(context: Context) {
        if (data.isEmpty()) data = context.assets.open("localization.json").reader()
            .use { Gson().fromJson(it, Map::class.java) } as Map<String, Map<String, String>>
    }

    /**
     * Looks up the constant's name under texts. For example, GLOBAL_SHARED_FINISH falls back to
     * the string "GLOBAL_SHARED_FINISH" when that entry is absent.
     */
    fun translation(key: TranslationKey) = translation("texts", key.name)

    /** The text under [key] in [section]; the key itself when there is none. */
    fun translation(section: String, key: String) = data[section]?.get(key) ?: key

    fun getCountryByShortName(shortName: String) = translation("countries", shortName)
}

enum class TranslationKey {
    DOCUMENT_RULES_AVOIDGLARE, DOCUMENT_RULES_CORNERSVISIBLE, DOCUMENT_RULES_DONOTCOVERDATA,
    DOCUMENT_RULES_INFOCUS, DOCUMENT_SHARED_FRONTHEADER_MOBILE, DOCUMENT_SHARED_BACKHEADER_MOBILE,
    DOCUMENT_SHARED_TOPPAGEHEADER_MOBILE, DOCUMENT_SHARED_BOTTOMPAGEHEADER_MOBILE,
    DOCUMENT_SHARED_SINGLEHEADER_MOBILE, DOCUMENT_SHARED_DOCUMENTPHOTO, DOCUMENT_BADPHOTO_NODOCUMENT,
    DOCUMENT_ERRORS_MISSINGFRONTSIDE, DOCUMENT_ERRORS_MISSINGBACKSIDE, DOCUMENT_ERRORS_MISSINGTOPPAGE,
    DOCUMENT_ERRORS_MISSINGBOTTOMPAGE, DOCUMENT_ERRORS_EXPIRED, DOCUMENT_ERRORS_TOOYOUNG,
    DOCUMENT_ERRORS_TOOOLD, DOCUMENT_ERRORS_MISSINGREQUIREDFIELDS,
    DOCUMENT_ERRORS_UNACCEPTABLEDOCUMENTTYPE, DOCUMENT_ERRORS_UNACCEPTABLECOUNTRY,
    DOCUMENT_ERRORS_MULTIPLEISSUES, DOCUMENT_ERRORS_CLOSETOBORDERS, DOCUMENT_ERRORS_OUTOFFRAME,
    DOCUMENT_ERRORS_DARK, DOCUMENT_ERRORS_GLARE, DOCUMENT_ERRORS_BLUR, DOCUMENT_SHARED_TAKEPHOTO,
    DOCUMENT_SHARED_RETAKE, DOCUMENT_SHARED_SWITCHSHAPE, DOCUMENT_SHARED_CHOOSEFRONT,
    DOCUMENT_SHARED_CHOOSEBACK, ERRORS_SHARED_BADREQUEST, ERRORS_SHARED_ALREADYEXISTS,
    ERRORS_SHARED_NOCONNECTION, GLOBAL_SHARED_PLEASERETAKE, GLOBAL_SHARED_ERROR,
    GLOBAL_SHARED_CONTINUE, GLOBAL_SHARED_FINISH, PERMISSION_SHARED_DENIED, PERMISSION_SHARED_SETTINGS
}
