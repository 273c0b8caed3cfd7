package com.lanlelor.android.raw;

/**
 * The card typed in CardInfoActivity, handed to Stripe's Card.
 */
public class CardObject {

    public String number;
    public int month;
    public int year;
    public String cvc;
}
