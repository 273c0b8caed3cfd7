/*
 * Sends an end-of-session signal to each configured analytics provider as soon as it is
 * constructed. The constructor walks the provider array, maps each provider's TypeName to a
 * numeric id in the shared providerId field, and then calls initializeProviders, which switches on
 * that field: id 0 posts an APP_BACKGROUND event through a Google Analytics tracker, and id 1 ends
 * a Flurry session.
 */
package com.dordanor.management;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dordanor.providers.AnalyticsProvider;

public class EndSessionForAnalyticProviders {

    private Context mContext;
    private AnalyticsProvider[] analyticProviders;
    private int providerId;



    public EndSessionForAnalyticProviders(Context mContext,AnalyticsProvider[] analyticProviders)
    {
        this.analyticProviders = analyticProviders;
        this.mContext  =mContext;
        getProviderId();
    }

    public void getProviderId()
    {
        if(analyticProviders!=null)
        {
            if(analyticProviders.length>0)
            {
                for(int i=0;i<analyticProviders.length;i++)
                {
                    // The match is case-sensitive, so a provider named "google" falls into the
                    // skip branch; providerId must be set before initializeProviders runs because
                    // that method reads the field rather than taking the id as an argument.
                    if(analyticProviders[i].TypeName.equals("GOOGLE"))
                    {
                        providerId = 0;
                    }
                    else if(analyticProviders[i].TypeName.equals("localytics"))
                    {
                        providerId = 1;
                    }
                    else {
                        // an unknown provider is skipped
                        continue;
                    }
                    initializeProviders(analyticProviders[i]);
                }
            }
        }
    }



    public void initializeProviders(AnalyticsProvider p)
    {
        switch (providerId)
        {
            case 0:

                // TypeKey serves as the tracking id, and the event category is the app's label
                // resource string.
                Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(p.TypeKey);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(mContext.getString(mContext.getApplicationInfo().labelRes))
                        .setAction("APP_BACKGROUND")
                        .build());

                Log.i("","google analytics sent the background");
                break;

            case 1:

                FlurryAgent.onEndSession(mContext);
                break;
        }
    }



}
