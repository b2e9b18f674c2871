/*
 * Reads update information from a nested profile object into a Version, copying each present key
 * as a string and storing the result in a field that is returned.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.Version;

import org.json.JSONObject;

public class VersionParser extends AbstractParser<Version> {
	
	private Version version;

	@Override
	public Version parse(JSONObject jsonObj) {	
		try{
			// Without profile the field is not reassigned, so the call returns the Version from an
			// earlier call on this instance, or null if none; an exception after creation returns
			// the Version with only the keys read so far.
			if (jsonObj.has("profile")) {
				version = new Version();
				JSONObject profileJsonObj = (JSONObject) jsonObj.get("profile");
				if (profileJsonObj.has("id")) {
					version.setId(profileJsonObj.getString("id"));
				}
				if (profileJsonObj.has("new_features")) {
					version.setNewFeatures(profileJsonObj.getString("new_features"));
				}
				if (profileJsonObj.has("platform")) {
					version.setPlatform(profileJsonObj.getString("platform"));
				}
				if (profileJsonObj.has("download_url")) {
					version.setDownloadUrl(profileJsonObj.getString("download_url"));
				}
				if (profileJsonObj.has("name")) {
					version.setName(profileJsonObj.getString("name"));
				}
				if (profileJsonObj.has("identifier")) {
					version.setIdentifier(profileJsonObj.getString("identifier"));
				}
				if (profileJsonObj.has("modified_at")) {
					version.setModifiedAt(profileJsonObj.getString("modified_at"));
				}
				if (profileJsonObj.has("version")) {
					version.setVersion(profileJsonObj.getString("version"));
				}
				if (profileJsonObj.has("must_update")) {
					version.setMustUpdate(profileJsonObj.getString("must_update"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return version; 
	}

}
