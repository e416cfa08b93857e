/*
 * Lists the categories a form field can hold and defines the field itself. Its value and mask stay
 * mutable so they can be filled in after creation.
 */
package com.sdk.getidlib.model.app.form

import com.sdk.getidlib.model.entity.documents.Mask

enum class CategoryType {
    NATIONALITY, SEX, FIRST_NAME, LAST_NAME, PERSONAL_NUMBER, DOCUMENT_NUMBER,
    DATE_OF_EXPIRY, DATE_OF_ISSUE, DATE_OF_BIRTH, ADDRESS
}

/** A field of the form that follows the document capture; prefill fills its value. */
class FormField(val category: CategoryType? = null, var value: String = "", var mask: Mask? = null)
