package com.lorbevio.sdk.bean;

/**
 * The signed-in account that PopApi hands to the game's LoginListener and BindListener.
 */
public class AccountSession {

	/**
	 * The channel an account signed in through. getName() is what PopApi stores in the
	 * "lastLoginPlat" preference and compares on the next auto login.
	 */
	public enum USER_CHAN {
		PLAT("plat"), FACEBOOK("facebook"), GOOGLE("google");

		private final String name;

		USER_CHAN(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private int isBound;
	private String androidId;
	private String userChan;
	private String area;
	private String userName;

	public int getIsBound() {
		return isBound;
	}

	public void setIsBound(int isBound) {
		this.isBound = isBound;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getUserChan() {
		return userChan;
	}

	public void setUserChan(String userChan) {
		this.userChan = userChan;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
