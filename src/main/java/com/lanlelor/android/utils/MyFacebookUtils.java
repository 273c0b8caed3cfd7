/*
 * Fetches the signed-in person's profile from the Facebook Graph API, copies it onto the current
 * Parse user, saves that user, and reports the outcome to an optional listener. The request runs
 * asynchronously, so updateParseFacebookDetails returns at once and all the work happens in the
 * completion callback.
 */
package com.lanlelor.android.utils;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.lanlelor.android.raw.Listeners.ParseUserUpdateListener;
import com.lanlelor.android.raw.database.User;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFacebookUtils {
	/**
	 * profileComplete is stored on the user, while isNew is only passed back to
	 * parseUserUpdateSuccessful. The listener may be null.
	 */
	public static void updateParseFacebookDetails(AccessToken fbAccessToken, final ParseUserUpdateListener listener, final boolean profileComplete, final boolean isNew) {
		GraphRequest request = GraphRequest.newMeRequest(fbAccessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				// A null response ends the callback without calling the listener at all.
				if (response != null) {
					if (response.getError() == null) {
						// A null object reports failure with null; a response error reports
						// failure with the response itself.
						if (object != null) {
						       try {
						    	   // If there is no current Parse user, the first put throws
						    	   // NullPointerException, which is caught below and reported as a
						    	   // failure.
						    	   ParseUser user = ParseUser.getCurrentUser();
						    	   
						    	   user.put(User.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
						    	   
						    	   // "name" is required. Without it, getString throws
						    	   // JSONException and the update fails before saving, leaving any
						    	   // fields already put on the in-memory user unsaved.
						    	   user.put(User.fullname, object.getString("name"));
						    	   
						    	   if (object.has("email")) {
							    	   String email = object.getString("email");
							    	   // Email is stored lower-cased with an English locale and
							    	   // with surrounding spaces trimmed.
							    	   email = email.toLowerCase(new Locale("EN"));
							    	   email = email.trim();
							    	   user.put(User.facebookEmail, email);
						    	   }
						    	   
						    	   // Any gender value starting with "f", in either case, becomes
						    	   // "female"; every other value, and a missing gender, becomes
						    	   // "male".
						    	   if (object.has("gender")) {
						    		   if (object.getString("gender").toLowerCase(new Locale("EN")).startsWith("f")) {
						    			   user.put(User.sex, "female");
						    		   } else {
						    			   user.put(User.sex, "male");
						    		   }
						    	   } else {
						    		   user.put(User.sex, "male"); 
						    	   }

						    	   user.put(User.profileComplete, profileComplete);
						    	   
						    	   // Builds a large profile picture URL from the Graph user id.
						    	   user.put(User.userImage, "https://graph.facebook.com/" + object.getString("id") + "/picture?type=large");
						    	   
						    	   user.saveInBackground(new SaveCallback() {
									
									@Override
									public void done(ParseException arg0) {
										// A successful save reports isNew; a failed save passes
										// the Parse exception to the listener.
										if (arg0 == null) {
											if (listener != null) {
												listener.parseUserUpdateSuccessful(isNew);
											}
										} else {
											Log.i("", "the relationships: parse " + arg0.getMessage());
											if (listener != null) {
												listener.parseUserUpdateFailure(arg0);
											}
										}
									}
								});
						       } catch (JSONException e) {
						           e.printStackTrace();
						           Log.i("", "the relationships: json exception");
						           if (listener != null) {
									listener.parseUserUpdateFailure(null);
						           }
						       } catch(NullPointerException n) {
						    	   n.printStackTrace();
						    	   Log.i("", "the relationships: null pointer exception");
						           if (listener != null) {
									listener.parseUserUpdateFailure(null);
						           }
						       }
						    	 
						       // Runs after the try block whether or not the update succeeded.
						       Log.i("", "the facebook data is: " + object.toString());
								
							
						} else {
							Log.i("", "the relationships: object null");
							if (listener != null) {
								listener.parseUserUpdateFailure(null);
							}
						}
					  } else {
						  Log.i("", "the relationships: " + response.getError());
							if (listener != null) {
								listener.parseUserUpdateFailure(response);
							}
					  }
				  }
			}
		});
		
		Bundle parameters = new Bundle();
		// Requests more fields than the callback reads; only id, name, email and gender are used.
		parameters.putString("fields", "id,name,link,birthday,gender,email,relationship_status,picture.width(100).height(100)");
		request.setParameters(parameters);
		request.executeAsync();
	}
}
