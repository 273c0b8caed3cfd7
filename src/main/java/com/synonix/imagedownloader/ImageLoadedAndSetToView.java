package com.synonix.imagedownloader;

/**
 * Implemented by callers that need to act once an image has been set in its view.
 */
public interface ImageLoadedAndSetToView {
    /**
     *
     * this interface will be triggered when the image is loaded and set to its imageView
     *
     * @param configurations
     * @param InternetLoading
     * @param internetSuccesful: true incase the image was download from internet and downloading was successful
     */
    public void imageDownloadedAndSetToView(MyImageViewConfiguration configurations, boolean InternetLoading, boolean internetSuccesful);
}
