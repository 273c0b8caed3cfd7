/*
 * Starts analytics sessions for the configured providers as soon as the object is constructed. A
 * provider whose TypeName is GOOGLE gets an APP_FOREGROUND event through a new Google Analytics
 * tracker, and one named localytics starts a Flurry session. providerId is shared state: the loop
 * sets it just before initializeProviders reads it.
 */
package com.dordanor.management;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dordanor.providers.AnalyticsProvider;

public class StartSessionForAnalyticProviders 
{

	private AnalyticsProvider[] analyticProviders;
	private int providerId;
	private Context mContext;


	public StartSessionForAnalyticProviders(Context mContext, AnalyticsProvider[] analyticProviders)
	{
		this.analyticProviders = analyticProviders;
		this.mContext= mContext;
		// Initialisation runs in the constructor, so creating the object is enough to send the
		// events.
		getProviderId();

	}

	/**
	 * Uses the same matching as PostAnalyticManager. An unrecognised TypeName is skipped, and
	 * later providers are still initialised.
	 */
	public void getProviderId()
	{
		if(analyticProviders != null && analyticProviders.length > 0)
		{
			for(int i = 0; i < analyticProviders.length; ++i)
			{
				// equals is case-sensitive, so a TypeName of "google" is skipped.
				if(analyticProviders[i].TypeName.equals("GOOGLE"))
				{
					providerId = 0;

				}

				else if(analyticProviders[i].TypeName.equals("localytics"))
				{
					providerId = 1;
				}

				else
				{
					/// no type found
					continue;
				}
				initializeProviders(analyticProviders[i]);
			}
		}
	}

	public void initializeProviders(AnalyticsProvider analyticsProvider)
	{
		switch (providerId) 
		{
		case 0:
			///send a google analytics foreground event

			Tracker tracker;
			 // TypeKey serves as the tracking id, and the event category is the app's label text
			 // read from its label resource.
			 tracker = GoogleAnalytics.getInstance(mContext).newTracker(analyticsProvider.TypeKey);
	    	
	    	HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
	    	tracker.send(eventBuilder.setCategory(mContext.getString(mContext.getApplicationInfo().
					labelRes)).setAction("APP_FOREGROUND").build());

	    	Log.i("", "google analytics sent the foreground ");
			break;

		// TypeKey is passed as the key for the Flurry session.
		case 1:

			///start a flurry session
			FlurryAgent.onStartSession(mContext, analyticsProvider.TypeKey);
			Log.i("", "Flurry analytics sent the foreground");
			

			break;

		default:
			break;
		}

	}
}
