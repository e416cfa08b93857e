package com.sdk.getidlib.ui.features.photo_document

/** Which side a picked image is; SINGLE is the only side of a single-sided document. */
enum class ImageType { FRONT, BACK, SINGLE }
