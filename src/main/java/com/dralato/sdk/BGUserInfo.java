/*
 * A plain holder of the user's login state, name, id, locale, machine type, menu side and app
 * profile.
 */
package com.dralato.sdk;

public class BGUserInfo {
	public BG.BGLoginState loginState;
	public String screenName;
	public String userId;
	public String localeCode;
	public String machineType;
	public boolean menuControlOnRight;
	public String userAppProfile;
}
