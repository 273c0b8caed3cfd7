package com.dordanor.providers;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends events to Google Analytics through a tracker built from the provider's TypeKey, with the
 * app's label as the category, as the session start and end events do.
 */
public class GoogleAnalyticsHandler {

	private Context mContext;
	private AnalyticsProvider analyticsProvider;

	public GoogleAnalyticsHandler(Context mContext, AnalyticsProvider analyticsProvider)
	{
		this.mContext = mContext;
		this.analyticsProvider = analyticsProvider;
	}

	/**
	 * inAppAction is the event action and a non-empty appError its label. A Google Analytics event
	 * has no field for the parameters, so they are not sent here.
	 */
	public void sendPost(String inAppAction, String appError, String parameters)
	{
		Tracker tracker = GoogleAnalytics.getInstance(mContext).newTracker(analyticsProvider.TypeKey);

		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
		eventBuilder.setCategory(mContext.getString(mContext.getApplicationInfo().labelRes))
				.setAction(inAppAction);
		if (appError != null && appError.length() > 0)
		{
			eventBuilder.setLabel(appError);
		}
		tracker.send(eventBuilder.build());

		Log.i("", "google analytics sent the event " + inAppAction);
	}
}
