/*
 * Holds the front and back photo files between capture and upload. Each stays null until its
 * update method runs, and each update replaces the earlier file.
 */
package com.sdk.getidlib.model.data.repository.photo;

import java.io.File;

/** The files of the document's photos, front and back, while they wait to be uploaded. */
public class PhotoRepository {
    private File frontDocumentMedia;
    private File backDocumentMedia;

    public File getFrontDocumentMedia() { return frontDocumentMedia; }

    public File getBackDocumentMedia() { return backDocumentMedia; }

    public void onUpdateFrontDocumentMedia(File media) { frontDocumentMedia = media; }

    public void onUpdateBackDocumentMedia(File media) { backDocumentMedia = media; }
}
