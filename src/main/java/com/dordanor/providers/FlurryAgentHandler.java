package com.dordanor.providers;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs events to Flurry. The session itself is started and ended elsewhere
 * (StartSessionForAnalyticProviders and EndSessionForAnalyticProviders).
 */
public class FlurryAgentHandler {

	public FlurryAgentHandler() {
	}

	/**
	 * Logs eventName with the text params as its only parameter.
	 */
	public void sendRawPost(String eventName, String params)
	{
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("Parameters", params);
		FlurryAgent.logEvent(eventName, eventParams);
	}

	/**
	 * Logs inAppAction as the event. Each key of the JSON text parameters becomes an event
	 * parameter, and a non-empty appError is added as "AppError". Text that is not a JSON object is
	 * sent whole as "Parameters".
	 */
	public void sendPost(String inAppAction, String appError, String parameters)
	{
		Map<String, String> eventParams = new HashMap<String, String>();
		if (parameters != null && parameters.length() > 0)
		{
			try
			{
				JSONObject jsonParams = new JSONObject(parameters);
				Iterator<String> keys = jsonParams.keys();
				while (keys.hasNext())
				{
					String key = keys.next();
					eventParams.put(key, jsonParams.optString(key));
				}
			}
			catch (JSONException e)
			{
				eventParams.put("Parameters", parameters);
			}
		}
		if (appError != null && appError.length() > 0)
		{
			eventParams.put("AppError", appError);
		}
		FlurryAgent.logEvent(inAppAction, eventParams);
	}
}
