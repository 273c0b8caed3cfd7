package com.lanlelor.android.raw;

/**
 * The four image slots of the upload screen, also the keys of UploadActivity.chosenImages.
 */
public enum AddImageEnum {
    ImageOne, ImageTwo, ImageThree, ImageFour
}
