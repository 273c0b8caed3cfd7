package com.dordanor.management;

import android.content.Context;

import com.dordanor.mpposts.MpAnalytic;
import com.dordanor.providers.AnalyticsProvider;
import com.dordanor.providers.FlurryAgentHandler;
import com.dordanor.providers.GoogleAnalyticsHandler;

/**
 * Sends one event to each configured third-party provider, then posts it to the MP service.
 */
public class PostAnalyticManager 
{
	private Context mContext;
	private String inAppAction;
	private String appError;
	private String parameters;
	private String serviceUrl;
	private String fallBackServiceUrl;
	private AnalyticsProvider[] analyticProviders;
	private int providerId;

	public PostAnalyticManager(Context mContext, AnalyticsProvider[] analyticProviders, String inAppAction,
			String appError, String parameters)
	{
		this.analyticProviders = analyticProviders;
		this.mContext= mContext;
		this.inAppAction = inAppAction;
		this.appError= appError;
		this.parameters = parameters;

	}
	
	public void setServiceUrls(String serviceUrl, String fallBackServiceUrl)
	{
		this.serviceUrl = serviceUrl;
		this.fallBackServiceUrl = fallBackServiceUrl;
		
	}

	/**
	 * Despite its name, this sends the posts: each TypeName sets providerId before sendPosts runs.
	 * An unrecognised TypeName is skipped; the remaining providers and the
	 * MpAnalytic post still run.
	 */
	public void getProviderId()
	{
		if(analyticProviders != null && analyticProviders.length > 0)
		{
			for(int i = 0; i < analyticProviders.length; ++i)
			{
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
				sendPosts(analyticProviders[i]);
			}

		}
		
		// Always reached, whatever the provider list holds.
		MpAnalytic mpAnalytic = new MpAnalytic(mContext, this.inAppAction, this.appError, this.parameters);
		mpAnalytic.setUrls(this.serviceUrl, this.fallBackServiceUrl);
		mpAnalytic.sendMpAnalyticPost();
	}

	/**
	 * Depends on providerId having just been set by getProviderId. Id 1, from "localytics", goes
	 * to the Flurry handler.
	 */
	public void sendPosts(AnalyticsProvider analyticsProvider)
	{
		switch (providerId) 
		{
		case 0:
			///send a google analytics post
			GoogleAnalyticsHandler googleAnalyticsHandler = 
			new GoogleAnalyticsHandler(mContext, analyticsProvider);

			googleAnalyticsHandler.sendPost(inAppAction, appError, parameters);
			break;

		case 1:

			///send a flurry post
			FlurryAgentHandler flurryAgentHandler = new FlurryAgentHandler();

			flurryAgentHandler.sendPost(inAppAction, appError, parameters);
			break;

		default:
			break;
		}

	}

}
