/*
 * Wraps an org.json object so it can cross BufferedMessaging as a Parcelable. writeToParcel writes
 * the JSON text, and CREATOR parses it back, turning a parse error into an
 * IllegalArgumentException. The getters use org.json's opt methods, so a missing key gives null or
 * false instead of throwing.
 */
package com.dralato.sdk.json;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

/**
 * A JSON object that crosses BufferedMessaging as a Parcelable, written to the parcel as its text.
 */
public class JSONObject implements Parcelable {
	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject put(String key, Object value) {
		try {
			// A nested wrapper is unwrapped to its org.json object, so put("data", obj) nests real
			// JSON rather than the wrapper.
			json.put(key, value instanceof JSONObject ? ((JSONObject) value).json : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	/** Returns null when the key is missing. */
	public String getString(String key) {
		// An explicit JSON null also gives null here; without the isNull check, optString would
		// return the text "null".
		return json.isNull(key) ? null : json.optString(key);
	}

	public boolean getBoolean(String key) {
		// A missing or non-boolean value gives false.
		return json.optBoolean(key);
	}

	public boolean getBoolean(String key, boolean fallback) {
		return json.optBoolean(key, fallback);
	}

	/** Returns null when the key is missing. */
	public JSONObject getJSONObject(String key) {
		org.json.JSONObject value = json.optJSONObject(key);
		return value == null ? null : new JSONObject(value);
	}

	@Override
	public String toString() {
		return json.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
	}

	public static final Parcelable.Creator<JSONObject> CREATOR = new Parcelable.Creator<JSONObject>() {
		@Override
		public JSONObject createFromParcel(Parcel source) {
			try {
				return new JSONObject(new org.json.JSONObject(source.readString()));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public JSONObject[] newArray(int size) {
			return new JSONObject[size];
		}
	};
}
