package com.dordanor.classes;

/**
 * Callback used while configuration loads. ConfigurationsLoaded delivers the parsed settings
 * together with a success result.
 */
public interface LoadingConfigurations {
	public void ConfigurationsLoaded(MPConfigurations configurations, Boolean result);
	public void NewAnalyticsModuleLoaded();
}
