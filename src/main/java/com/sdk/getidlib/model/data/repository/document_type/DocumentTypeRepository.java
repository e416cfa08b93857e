/*
 * Keeps the state of the document being captured: its composition, the ids of its uploaded files
 * and whether its photos came from the gallery. It also holds the capture settings that
 * Repositories.load copies in from the configuration. sendDocument uploads whatever files the
 * shared PhotoRepository holds at the moment of the call, together with the gallery flag. The
 * composition stays null until it is set.
 */
package com.sdk.getidlib.model.data.repository.document_type;

import android.text.TextUtils;
import android.view.View;

import com.sdk.getidlib.model.data.api.ServerApi;
import com.sdk.getidlib.model.data.repository.photo.PhotoRepository;
import com.sdk.getidlib.model.entity.documents.DocumentData;
import com.sdk.getidlib.presentation.features.photo_document.DocumentState;

import java.util.List;
import java.util.Locale;

/**
 * The document being captured: its composition, the capture settings from the configuration and
 * the ids of its uploaded files.
 */
public class DocumentTypeRepository {
    private final PhotoRepository photoRepository;
    private DocumentState composition;
    private String frontId;
    private String backId;
    /**
     * Sent with every upload; it is false until isFromGallery changes it.
     */
    private boolean fromGallery;
    public boolean isShowGuideline;
    public String defaultFrameShape;
    public boolean prefillRequired;
    public List<String> requiredFields;

    public DocumentTypeRepository(PhotoRepository photoRepository) {
        this.photoRepository = photoRepository;
    }

    public DocumentState getComposition() { return composition; }

    public void setComposition(DocumentState composition) { this.composition = composition; }

    public String getFrontId() { return frontId; }

    public void setFrontId(String frontId) { this.frontId = frontId; }

    public String getBackId() { return backId; }

    public void setBackId(String backId) { this.backId = backId; }

    /** Whether the user's language is written right to left. */
    public boolean getIsRTL() {
        // Reads the device's default locale on every call, so no direction is stored here.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public void isFromGallery(boolean fromGallery) { this.fromGallery = fromGallery; }

    /** Uploads the stored sides; null when the server cannot be reached. Blocks. */
    public DocumentData sendDocument() {
        // A side that PhotoRepository does not hold is sent as null.
        return ServerApi.INSTANCE.sendDocument(
                photoRepository.getFrontDocumentMedia(), photoRepository.getBackDocumentMedia(), fromGallery);
    }
}
