package com.sdk.getidlib.presentation.features.photo_document

/** The document's composition: how many sides it has and how they lie. */
enum class DocumentState { SINGLE, FRONT_BACK, TOP_BOTTOM, BOOKLET }
