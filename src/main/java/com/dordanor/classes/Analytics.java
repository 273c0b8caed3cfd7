/*
 * Plain mutable holder for device, app and location values, where each getter returns its field
 * and each setter assigns it without checks. AnalyticJsonObject and ContactUsObject read these
 * getters to fill request JSON, so a value never set reads as null, or 0 for the int fields.
 */
package com.dordanor.classes;

public class Analytics{
	
	/**
	 * AnalyticJsonObject sends this value under the JSON key "OpenUDID", not under its own name.
	 */
	private String Token;
	private String DeviceLanguage;
    private String TimeZone;
    private String CarrierName;
    private String ConnectionType;
    private String TimeFormat;
    /**
     * This is a primitive, so it reads as 0 until set. ContactUsObject sends it as PlatformTypeId.
     */
    private int PlatformTypeId;
    private String GUID;
    private String BundleName;
    /**
     * This is the only field with a non-null default, an empty string, so AnalyticJsonObject still
     * writes a GeoLocation key when no location was set. ContactUsObject then removes that key.
     */
    private String GeoLocation = "";
    private String Country;
    private String IP;
    private String AppVersion;
    private String PlatformVersion;
    private String PlatformDevice;
    /**
     * Defaults to 0. AnalyticJsonObject writes it, and ContactUsObject then overwrites that key
     * with its own constructor argument.
     */
    private int AppLanguageId;
    
    /**
     * InAppAction, AppError and Parameters are plain text slots that start as null and are only
     * changed through their setters.
     */
    private String InAppAction;
    private String AppError;
    private String Parameters;
    /**
     * These are boxed Doubles, so they stay null until set, and JSONObject.put then leaves out the
     * GeoLongitude and GeoLatitude keys. A NaN or infinite value makes put throw JSONException,
     * which ends the AnalyticJsonObject constructor.
     */
    private Double GeoLongitude;
    private Double GeoLatitude;
     
    public String getDeviceLanguage() {
        return DeviceLanguage;
    }

    public void setDeviceLanguage(String DeviceLanguage) {
        this.DeviceLanguage = DeviceLanguage;
    }
    
    //Timezone
    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String TimeZone) {
        this.TimeZone = TimeZone;
    }

    //Carrier Name
    public String getCarrierName() {
        return CarrierName;
    }

    public void setCarrierName(String CarrierName) {
        this.CarrierName = CarrierName;
    }

    //Connection Type
    public String getConnectionType() {
        return ConnectionType;
    }

    public void setConnectionType(String ConnectionType) {
        this.ConnectionType = ConnectionType;
    }

    //Time Format
    public String getTimeFormat() {
        return TimeFormat;
    }

    public void setTimeFormat(String TimeFormat) {
        this.TimeFormat = TimeFormat;
    }
    
    //PlatformTypeId
    public int getPlatformTypeId() {
        return PlatformTypeId;
    }

    public void setPlatformTypeId(int PlatformTypeId) {
        this.PlatformTypeId = PlatformTypeId;
    }

	public String getGeoLocation() {
		return GeoLocation;
	}

	public void setGeoLocation(String geoLocation) {
		GeoLocation = geoLocation;
	}

	/**
	 * AnalyticJsonObject reads this value first, so a null token means the payload has no OpenUDID
	 * key at all.
	 */
	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}
	    
    public String getGUID(){
        return this.GUID;
    }

    public void setGUID(String guid){
        this.GUID = guid;
    }

    public String getBundleName(){
        return this.BundleName;
    }

    public void setBundleName(String bundlename){
        this.BundleName = bundlename;
    }

    public String getCountry(){
        return this.Country;
    }

    public void setCountry(String country){
        this.Country = country;
    }

    public String getIP(){
        return this.IP;
    }

    public void setIP(String IP){
        this.IP = IP;
    }

    public String getAppVersion(){
        return this.AppVersion;
    }

    public void setAppVersion(String version){
        this.AppVersion = version;
    }

    public String getPlatformVersion(){
        return this.PlatformVersion;
    }

    public void setPlatformVersion(String version){
        this.PlatformVersion = version;
    }

    public String getPlatformDevice(){
        return this.PlatformDevice;
    }

    public void setPlatformDevice(String device){
        this.PlatformDevice = device;
    }

    public int getAppLanguageId(){
        return this.AppLanguageId;
    }

    public void setAppLanguageId(int lid){
        this.AppLanguageId = lid;
    }
    
    public String getInAppAction(){
     	return this.InAppAction;
     }
     
     public void setInAppAction(String action) { 
     	this.InAppAction = action;
     }
 
     public String getAppError() {
     	return this.AppError;
     }
     
     public void setAppError(String error) {
     	this.AppError = error;
     }
     
     public String getParameters() {
     	return this.Parameters;
     }
     
     public void setParameters(String parameters) {
     	this.Parameters = parameters;
     }
     
     public Double getGeoLongitude() {
 		return GeoLongitude;
 	}

 	public void setGeoLongitude(Double geoLongitude) {
 		GeoLongitude = geoLongitude;
 	}

 	public Double getGeoLatitude() {
 		return GeoLatitude;
 	}

 	public void setGeoLatitude(Double geoLatitude) {
 		GeoLatitude = geoLatitude;
 	}
	
}
