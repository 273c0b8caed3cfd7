/*
 * Key names for a professional gallery entry: an image, a professional reference, a title, and
 * short and long descriptions.
 */
package com.lanlelor.android.raw.database;

public class ProfessionalGallery {

    public static String image = "image";
    public static String professional_obj = "professional_obj";
    public static String title = "title";
    public static String shortDescription = "shortDescription";
    public static String description = "description";
}
