/*
 * Plain holder for one answer: an id of any type and its text.
 */
package com.lanlelor.android.raw;

public class ServiceTypeAnswer {
    public Object id;
    public String value;
}
