/*
 * Holds the app's server configuration as text fields plus three arrays. It is filled either
 * through setters after the no-argument constructor or by parsing a JSON reply in the JSONObject
 * constructor. The parser reads only the first element of the "GetConfigResult" array, copies its
 * named keys into fields of the same name, and builds the AboutMeText, TellAFriendText and
 * Language arrays. flag reports whether every key was read, and isEmpty reports that parsing hit a
 * NullPointerException. Getters return the stored references, so the arrays they return are shared
 * with this object.
 */
package com.dordanor.classes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPConfigurations {
	/**
	 * Values are kept as the text getString returns, so a number in the reply is stored as its
	 * decimal string.
	 */
	private String MajorVersion;
	private String MinorVersion;
	
	private String PCR;
	private String PCG;
	private String PCB;
	
	private String SCR;
	private String SCG;
	private String SCB;
	
	private String ApplicationLogoPath;
	private String HeaderLogo;
	private String MainLogo;
	
	private String AboutBoxText;
	
	private String RSSActivationTypeId;
	
	/**
	 * Holds one entry per element of the reply's TellAFriendText array, in the same order. It is
	 * null until parsed or set.
	 */
	private TellAFriend[] TellAFriendText;

	private String Address;
	private String Email;
	private String FaceBook;
	private String Fax;
	private String Mobile;
	private String Telephone;
	private String Twitter;
	
	private String HomeURL;
	
	private AboutMe[] AboutMeText;
	private String ContentProviderApplicationName;
	private String AdModuleCount;
	private String AdsVersion;
	private String MailingList;
	private String HasSource;
	private String HasiReport;
	
	private String RedeemStoreFlag;
	private String HasInAppPurchaseProduct;
	private String FreeStoreFlag;
	private String UnderMaintenance;
	
    //Rectangle Banner on Timeline
    private String TimelineRectAdFlag;
    private String TimelineBannerAdFlag;
    private String HideArticleBannerAdFlag;
	
	private String UseCloudSplashScreen;
	
	/**
	 * Each element of the reply's Language array is stored through toString, so a number such as 1
	 * becomes "1".
	 */
	private String[] Language;	
	/**
	 * Set to true only when the parse constructor reads every key without error. It stays false
	 * when GetConfigResult is missing or null, or when any read throws.
	 */
	private boolean flag;
	/**
	 * Becomes true only when parsing hits a NullPointerException, such as a null jsonObj, or when
	 * setEmpty is called.
	 */
	private boolean isEmpty;
	
	/**
	 * Leaves every field null and both status flags false. Callers fill in the values through the
	 * setters.
	 */
	public MPConfigurations() {
		flag = false;
		isEmpty = false;
	}
	
	public MPConfigurations(JSONObject jsonObj) {
		flag = false;
		isEmpty = false;
		try {
			// isNull is true both for a missing key and for an explicit JSON null. In either case
			// flag becomes false and no other field is touched.
			if(!jsonObj.isNull("GetConfigResult")) {
				JSONArray jsonRes = jsonObj.getJSONArray("GetConfigResult");
				// Only the first element is used. It is turned back into text and parsed again, so
				// an element that is not an object, or an empty array, throws JSONException.
				JSONObject resItem = new JSONObject(jsonRes.get(0).toString());
				
				// Each getString throws JSONException on a missing key, and the catch stops
				// parsing. Fields assigned before the failure keep their values, later ones stay
				// null, and flag stays false.
				AboutBoxText = resItem.getString("AboutBoxText");
				
				JSONArray jsonAboutMeText = resItem.getJSONArray("AboutMeText");
				// The array is sized from the reply, so an empty AboutMeText array gives a
				// zero-length array rather than null.
				AboutMeText = new AboutMe[jsonAboutMeText.length()];
				JSONObject item;
				AboutMe aboutMe;
				for(int i=0; i < jsonAboutMeText.length(); i++) {
					item = jsonAboutMeText.getJSONObject(i);
					aboutMe = new AboutMe();
					aboutMe.AboutBoxText = item.getString("AboutBoxText");
					aboutMe.LanguageId = item.getString("LanguageId");
					AboutMeText[i] = aboutMe;
				}
				
				AdModuleCount = resItem.getString("AdModuleCount");
				Address = resItem.getString("Address");
				ApplicationLogoPath = resItem.getString("ApplicationLogoPath");
				ContentProviderApplicationName = resItem.getString("ContentProviderApplicationName");
				Email = resItem.getString("Email");
				FaceBook = resItem.getString("FaceBook");
				Fax = resItem.getString("Fax");
				HasSource = resItem.getString("HasSource");
				HasiReport = resItem.getString("HasiReport");
				HeaderLogo = resItem.getString("HeaderLogo");
				HomeURL = resItem.getString("HomeURL");
				MailingList = resItem.getString("MailingList");
				MainLogo = resItem.getString("MainLogo");
				MajorVersion = resItem.getString("MajorVersion");
				MinorVersion = resItem.getString("MinorVersion");
				Mobile = resItem.getString("Mobile");
				PCB = resItem.getString("PCB");
				PCG = resItem.getString("PCG");
				PCR = resItem.getString("PCR");
				RSSActivationTypeId = resItem.getString("RSSActivationTypeId");
				SCB = resItem.getString("SCB");
				SCG = resItem.getString("SCG");
				SCR = resItem.getString("SCR");
				Telephone = resItem.getString("Telephone");
				Twitter = resItem.getString("Twitter");
				AdsVersion = resItem.getString("AdsVersion");
				
				RedeemStoreFlag = resItem.getString("RedeemStoreFlag");
				HasInAppPurchaseProduct = resItem.getString("HasInAppPurchaseProduct");
				FreeStoreFlag = resItem.getString("FreeStoreFlag");
				UnderMaintenance = resItem.getString("UnderMaintenance");
				
				TimelineRectAdFlag = resItem.getString("TimelineRectAdFlag");
		    	TimelineBannerAdFlag = resItem.getString("TimelineBannerAdFlag");
		    	HideArticleBannerAdFlag = resItem.getString("HideArticleBannerAdFlag");
				
				UseCloudSplashScreen = resItem.getString("UseCloudSplashScreen");
				
				JSONArray jsonTellAFriendText = resItem.getJSONArray("TellAFriendText");
				TellAFriendText = new TellAFriend[jsonTellAFriendText.length()];
				TellAFriend tellAFriend;
				for(int i=0; i < jsonTellAFriendText.length(); i++) {
					item = jsonTellAFriendText.getJSONObject(i);
					tellAFriend = new TellAFriend();
					tellAFriend.TellAFriendText = item.getString("TellAFriendText");
					tellAFriend.LanguageId = item.getString("LanguageId");
					TellAFriendText[i] = tellAFriend;
				}
				
				JSONArray jsonLanguage = resItem.getJSONArray("Language");
				Language = new String[jsonLanguage.length()];
				for(int i=0; i < jsonLanguage.length(); i++) {
					Language[i] = jsonLanguage.get(i).toString();
				}
				// This line is reached only after every read above succeeded, which is what makes
				// flag a check that parsing finished.
				flag = true;
			} else
				flag = false;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(NullPointerException e) {
			isEmpty = true;
			e.printStackTrace();
		}
	}
	
	public boolean isEmpty() {
		return isEmpty;
	}
	
	/**
	 * These are inner classes, so each instance belongs to an MPConfigurations. AboutMe's fields
	 * are private, so only code inside MPConfigurations can read or write them.
	 */
	public class AboutMe {
		private String AboutBoxText;
		private String LanguageId;
	}
	
	/**
	 * Its fields are public, so callers of getTellAFriendText can read each text and its
	 * LanguageId directly.
	 */
	public class TellAFriend {
		public String TellAFriendText;
		public String LanguageId;
	}
	
	public String getAdsVersion()
	{
		return this.AdsVersion;
	}
	
	public void setAdsVersion(String value)
	{
		this.AdsVersion = value;
	}
	
	public String getMajorVersion() {
		return MajorVersion;
	}
	
	public String getMinorVersion() {
		return MinorVersion;
	}
	
	public String getPCR() {
		return PCR;
	}
	
	public String getPCG() {
		return PCG;
	}
	
	public String getPCB() {
		return PCB;
	}
	
	public String getSCR() {
		return SCR;
	}
	
	public String getSCG() {
		return SCG;
	}
	
	public String getSCB() {
		return SCB;
	}
	
	public String getApplicationLogoPath() {
		return ApplicationLogoPath;
	}
	
	public String getHeaderLogo() {
		return HeaderLogo;
	}
	
	public String getMainLogo() {
		return MainLogo;
	}
	
	public String getAboutBoxText() {
		return AboutBoxText;
	}
	
	public String getRSSActivationTypeId() {
		return RSSActivationTypeId;
	}
	
	public String getAddress() {
		return Address;
	}
	
	public String getEmail() {
		return Email;
	}
	
	public String getFaceBook() {
		return FaceBook;
	}
	
	public String getFax() {
		return Fax;
	}
	
	public String getMobile() {
		return Mobile;
	}
	
	public String getTelephone() {
		return Telephone;
	}
	
	public String getTwitter() {
		return Twitter;
	}	
	
	public String getHomeURL() {
		return HomeURL;
	}
	
	public String getContentProviderApplicationName() {
		return ContentProviderApplicationName;
	}
	
	public String getAdModuleCount() {
		return AdModuleCount;
	}
	
	public String getMailingList() {
		return MailingList;
	}
	
	public String getHasSource() {
		return HasSource;
	}
	
	public String getHasiReport() {
		return HasiReport;
	}
	
	/**
	 * Returns the stored array itself, so a caller's changes to its elements show up in this
	 * object.
	 */
	public String[] getLanguage() {
    	return Language;
    }
	
	public TellAFriend[] getTellAFriendText() {
    	return TellAFriendText;
    }
	
	public AboutMe[] getAboutMeText() {
    	return AboutMeText;
    }
	
	/**
	 * Check this after using the parse constructor. When it is false, some or all fields may be
	 * null.
	 */
	public boolean isFlag() {
		return flag;
	}

	public String getRedeemStoreFlag() {
		return RedeemStoreFlag;
	}

	public String getHasInAppPurchaseProduct() {
		return HasInAppPurchaseProduct;
	}

	public String getFreeStoreFlag() {
		return FreeStoreFlag;
	}

	public String getUnderMaintenance() {
		return UnderMaintenance;
	}
	
	public String getTimelineRectAdFlag(){
    	return TimelineRectAdFlag;
    }
	
	public String getTimelineBannerAdFlag(){
    	return TimelineBannerAdFlag;
    }
	
	public String getHideArticleBannerAdFlag(){
    	return HideArticleBannerAdFlag;
    }
	
    public String getUseCloudSplashScreen() {
    	return UseCloudSplashScreen;
    }

	public void setMajorVersion(String majorVersion) {
		MajorVersion = majorVersion;
	}

	public void setMinorVersion(String minorVersion) {
		MinorVersion = minorVersion;
	}

	public void setPCR(String pCR) {
		PCR = pCR;
	}

	public void setPCG(String pCG) {
		PCG = pCG;
	}

	public void setPCB(String pCB) {
		PCB = pCB;
	}

	public void setSCR(String sCR) {
		SCR = sCR;
	}

	public void setSCG(String sCG) {
		SCG = sCG;
	}

	public void setSCB(String sCB) {
		SCB = sCB;
	}

	public void setApplicationLogoPath(String applicationLogoPath) {
		ApplicationLogoPath = applicationLogoPath;
	}

	public void setHeaderLogo(String headerLogo) {
		HeaderLogo = headerLogo;
	}

	public void setMainLogo(String mainLogo) {
		MainLogo = mainLogo;
	}

	public void setAboutBoxText(String aboutBoxText) {
		AboutBoxText = aboutBoxText;
	}

	public void setRSSActivationTypeId(String rSSActivationTypeId) {
		RSSActivationTypeId = rSSActivationTypeId;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public void setFaceBook(String faceBook) {
		FaceBook = faceBook;
	}

	public void setFax(String fax) {
		Fax = fax;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public void setTelephone(String telephone) {
		Telephone = telephone;
	}

	public void setTwitter(String twitter) {
		Twitter = twitter;
	}

	public void setHomeURL(String homeURL) {
		HomeURL = homeURL;
	}

	public void setContentProviderApplicationName(
			String contentProviderApplicationName) {
		ContentProviderApplicationName = contentProviderApplicationName;
	}

	public void setAdModuleCount(String adModuleCount) {
		AdModuleCount = adModuleCount;
	}

	public void setMailingList(String mailingList) {
		MailingList = mailingList;
	}

	public void setHasSource(String hasSource) {
		HasSource = hasSource;
	}

	public void setHasiReport(String hasiReport) {
		HasiReport = hasiReport;
	}

	public void setLanguage(String[] language) {
		Language = language;
	}

	public void setTellAFriendText(TellAFriend[] tellAFriendText) {
		TellAFriendText = tellAFriendText;
	}

	public void setAboutMeText(AboutMe[] aboutMeText) {
		AboutMeText = aboutMeText;
	}

	/**
	 * setFlag and setEmpty overwrite the parse result, for callers that build an instance through
	 * the setters.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setRedeemStoreFlag(String redeemStoreFlag) {
		RedeemStoreFlag = redeemStoreFlag;
	}

	public void setHasInAppPurchaseProduct(String hasInAppPurchaseProduct) {
		HasInAppPurchaseProduct = hasInAppPurchaseProduct;
	}

	public void setFreeStoreFlag(String freeStoreFlag) {
		FreeStoreFlag = freeStoreFlag;
	}

	public void setUnderMaintenance(String underMaintenance) {
		UnderMaintenance = underMaintenance;
	}

	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}
	
	public void setTimelineRectAdFlag(String value){
    	this.TimelineRectAdFlag = value;
    }
	
	public void setTimelineBannerAdFlag(String value){
    	this.TimelineBannerAdFlag = value;
    }
	
	public void setHideArticleBannerAdFlag(String value){
    	this.HideArticleBannerAdFlag = value;
    }
	
    public void setUseCloudSplashScreen(String value) {
    	this.UseCloudSplashScreen = value;
    }
}
