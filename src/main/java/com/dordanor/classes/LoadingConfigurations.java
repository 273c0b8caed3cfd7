package com.dordanor.classes;

/**
 * Callback used while configuration loads. ConfigurationsLoaded delivers the parsed settings
 * together with whether their minor version changed.
 */
public interface LoadingConfigurations {
	public void ConfigurationsLoaded(MPConfigurations configurations, Boolean minorVersionChanged);
	public void NewAnalyticsModuleLoaded();
}
