package com.dordanor.databases;

/**
 * Keys of the stored modules in the "Analytics_Preferences" file (DordaNorUtils.AddInfo and
 * GetInfo). CONFIGURATIONS_MODULE is a prefix: the storage key of each configuration is appended
 * to it.
 */
public class Keys {
	public static final String ANALYTICS_MODULE = "analytics_module";
	public static final String CONFIGURATIONS_MODULE = "configurations_module_";
	public static final String ANALYTICS_OBJECT = "analytics_object";
}
