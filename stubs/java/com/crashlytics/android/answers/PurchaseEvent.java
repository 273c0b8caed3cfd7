/*
 * Stand-in for Answers' PurchaseEvent, which no registry serves: the purchase fields are kept
 * with the custom attributes, for the log.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        attributes.put("itemPrice", itemPrice);
        return this;
    }

    public PurchaseEvent putCurrency(Currency currency) {
        attributes.put("currency", currency);
        return this;
    }

    public PurchaseEvent putItemName(String itemName) {
        attributes.put("itemName", itemName);
        return this;
    }

    public PurchaseEvent putItemType(String itemType) {
        attributes.put("itemType", itemType);
        return this;
    }

    public PurchaseEvent putItemId(String itemId) {
        attributes.put("itemId", itemId);
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }
}
