/*
 * Parses a reverse-geocoding response as soon as it is constructed. ParseResponse walks every
 * result's address_components and each component's type strings, looking for a component of type
 * "country". getCountryCode returns that component's short_name, or null when nothing matched or
 * the text could not be parsed.
 */
package com.dordanor.classes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderParser {
	
	private String parsedCountry;
	private String parsedRegion;
	private String parsedCountryCode;
	private String _APIResponse;
    private String countryCode;
    
	public GeocoderParser(String apiResponse){
		_APIResponse = apiResponse;
		ParseResponse();
	}

	private void ParseResponse(){
		JSONArray results = null;
		String longName = null, types = null;
		try {
			JSONObject jo = new JSONObject(_APIResponse );
			// A malformed response or a missing "results" key throws JSONException, which is
			// caught below. countryCode then stays null.
			results = (JSONArray) jo.get("results");
			
			countryCode = null;
			for(int x = 0; x < results.length(); x++){
				JSONObject result = results.getJSONObject(x);
				if(result.has("address_components")) {
					JSONArray components = result.getJSONArray("address_components");
					for(int y = 0; y < components.length(); y++){
						JSONObject component = components.getJSONObject(y);
						if(result.has("types")){
							// getJSONArray throws JSONException when a component has no "types"
							// array, and that ends the whole parse at this point.
							JSONArray componentTypes = component.getJSONArray("types");
							for(int z = 0; z < componentTypes.length(); z++){
								types = componentTypes.getString(z);
								// keep reading country components until a long name has been found
								if("country".equals(types) && longName == null){
									if(component.has("long_name")) {
										// Once longName is set, later country components no longer
										// match, so the first one that has a long_name fixes
										// countryCode. An earlier country component without a
										// long_name sets countryCode too, but a later match can
										// overwrite it.
										longName = component.getString("long_name");
									}
									if(component.has("short_name")) {
										countryCode = component.getString("short_name");
									}
								} 
							}   
						}      
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String GetParsedCountry(){
		return parsedCountry;
	}
	
	public String GetParsedRegion(){
		return parsedRegion;
	}
	
	public String GetParsedCountryCode(){
		return parsedCountryCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

}
