// Stand-in for the Weibo SDK's openapi.models.User: a Weibo user parsed from users/show JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String idstr;
	public String screen_name;
	public String profile_image_url;

	/** The user in the JSON, or null when it is not a user object. */
	public static User parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			if (!o.has("idstr")) {
				return null;
			}
			User u = new User();
			u.idstr = o.getString("idstr");
			u.screen_name = o.optString("screen_name", "");
			u.profile_image_url = o.optString("profile_image_url", "");
			return u;
		} catch (JSONException e) {
			return null;
		}
	}
}
