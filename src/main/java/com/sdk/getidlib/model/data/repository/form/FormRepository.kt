package com.sdk.getidlib.model.data.repository.form

import com.sdk.getidlib.model.app.form.FormField

/** The form's fields by page, as the configuration gives them. */
class FormRepository(val formFields: Map<String, List<FormField>>)
