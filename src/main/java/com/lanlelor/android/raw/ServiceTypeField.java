/*
 * Plain holder for one question field with its type, hint and answers.
 */
package com.lanlelor.android.raw;

public class ServiceTypeField {
    public String id;
    public  String[] answers;
    public String type;
    public String question;
    public String hint;
}
