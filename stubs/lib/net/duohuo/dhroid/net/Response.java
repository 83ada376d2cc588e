// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: the reply of a
// DhNet request. isSuccess() tells that the transport worked; the app reads its own flags in the body.
package net.duohuo.dhroid.net;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	/** The raw body; null after a transport failure. */
	public String result;
	private final boolean success;

	Response(String result, boolean success) {
		this.result = result;
		this.success = success;
	}

	public String plain() {
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	/** The body as a JSON object, or null when it is none. */
	public JSONObject jSON() {
		if (result == null) {
			return null;
		}
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The object under key in the body, or null when it is missing or not an object. */
	public JSONObject jSONFrom(String key) {
		JSONObject json = jSON();
		return json == null ? null : json.optJSONObject(key);
	}
}
