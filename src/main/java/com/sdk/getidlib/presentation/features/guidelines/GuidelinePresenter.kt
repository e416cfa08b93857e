/*
 * Gives each guideline screen a presenter bound to its flow key. Its agree click moves on to the
 * next flow screen.
 */
package com.sdk.getidlib.presentation.features.guidelines

import com.sdk.getidlib.model.data.repository.document_type.DocumentTypeRepository

/** The presenter of a guideline screen: the flow screen with this key. */
class GuidelinePresenter(documentTypeRepository: DocumentTypeRepository, override var flowScreen: String?) :
    BaseGuidelinePresenter(documentTypeRepository) {

    /**
     * Set by the fragment before onStart.
     */
    override lateinit var titleScreen: String

    override fun clickAgree() = onClickAgree()
}
