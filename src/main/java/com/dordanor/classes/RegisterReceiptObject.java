package com.dordanor.classes;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of a RegisterProductTransactionv2 post: the base fields plus the purchase, its state
 * ("SUCCEED" or "FAILED") and the error, if any.
 */
public class RegisterReceiptObject extends AnalyticJsonObject{
	public RegisterReceiptObject(Activity context, int AppLanguageId, int productTypeId, String productId, String transactionId, float price, String purchaseState, int errorCode, String errorMessage, boolean isJailbroken) throws JSONException {
		super(context);
		
		// Replaces the AppLanguageId written by the base constructor with the caller's value.
		analyticObject.put("AppLanguageId", AppLanguageId);
		analyticObject.put("ProductTypeId", productTypeId);
		analyticObject.put("ProductId", productId);
		analyticObject.put("TransactionId", transactionId);
		// Goes through the float's text, so 4.99f is sent as 4.99 and not as 4.989999771118164.
		analyticObject.put("Price", Double.parseDouble(String.valueOf(price)));
		analyticObject.put("PurchaseState", purchaseState);
		analyticObject.put("ErrorCode", errorCode);
		analyticObject.put("ErrorMessage", errorMessage);
		analyticObject.put("IsJailbroken", isJailbroken);
	}
	
	public JSONObject getObject(){
		return analyticObject;
	}
}
