/*
 * Maps a numeric error code to a localized user message from string resources, comparing it
 * against the Errors values in turn.
 */
package com.lanlelor.android.utils;

import android.content.Context;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Errors;

public class ErrorUtil {
	/**
	 * Several codes share a message. ServerDown, WcfError, CouldNotCreateCharge and both
	 * VoicePackageNotFound codes give the purchase-failed text, and TokenIsNotProvided and
	 * ErrorCreatingCustomer give the card-creation text. Any unmatched code falls back to the same
	 * generic message as UnhandledError. The context is used only to resolve strings.
	 */
	public static String getErrorMessage(int errorCode, Context context) {
		if (errorCode == Errors.UnhandledError.getValue()) {
			return context.getString(R.string.error_occured);
		} else if (errorCode == Errors.NotEnoughBalance.getValue()) {
			return context.getString(R.string.error_not_enough_ballance);
		} else if (errorCode == Errors.ServerDown.getValue()) {
			return context.getString(R.string.error_purchase_failed);
		} else if (errorCode == Errors.WcfError.getValue()) {
			return context.getString(R.string.error_purchase_failed);
		} else if (errorCode == Errors.TransactionIdAlreadyExist.getValue()) {
			return context.getString(R.string.error_purchase_already_consumed);
		} else if (errorCode == Errors.TokenIsNotProvided.getValue()) {
			return context.getString(R.string.error_creating_card);
		} else if (errorCode == Errors.ErrorCreatingCustomer.getValue()) {
			return context.getString(R.string.error_creating_card);
		} else if (errorCode == Errors.CouldNotCreateCharge.getValue()) {
			return context.getString(R.string.error_purchase_failed);
		} else if (errorCode == Errors.VoicePackageNotFound.getValue()) {
			return context.getString(R.string.error_purchase_failed);
		} else if (errorCode == Errors.VoicePackageNotFound2.getValue()) {
			return context.getString(R.string.error_purchase_failed);
		} else if (errorCode == Errors.ProfessionalNotFound.getValue()) {
			return context.getString(R.string.voice_call_not_available);
		} else {
			return context.getString(R.string.error_occured);
		}
	}
}
