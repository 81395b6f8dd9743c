package com.rallaria.pandora.imagepicker;

/**
 * Receives the JSON result of a gallery or video pick from AndroidGallery's fire callbacks.
 */
public interface AndroidGalleryListener {
    void onCallback(String json);
}
