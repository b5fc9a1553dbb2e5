/*
 * Holds a mobile number, first and last name, device and app details and a requestDeviceId flag,
 * all set once by the constructor and exposed only through getters.
 */
package com.veldetor.payboom.models;

public class LoginOrRegisterRequest {
	private String mobileNumber;
	private String firstName;
	private String lastName;
	private String androidDeviceId;
	private String client;
	private String uuid;
	private String model;
	private String osVersion;
	private String appVersion;
	private String serialNumber;
	private boolean requestDeviceId;

	/**
	 * Ten of the eleven parameters are Strings taken by position, so swapping two of them, such as
	 * model and osVersion, still compiles and silently misplaces values; keep the argument order
	 * in step with the field list.
	 */
	public LoginOrRegisterRequest(String mobileNumber, String firstName, String lastName,
								  String androidDeviceId, String client, String uuid, String model,
								  String osVersion, String appVersion, String serialNumber, boolean requestDeviceId) {
		this.mobileNumber = mobileNumber;
		this.firstName = firstName;
		this.lastName = lastName;
		this.androidDeviceId = androidDeviceId;
		this.client = client;
		this.uuid = uuid;
		this.model = model;
		this.osVersion = osVersion;
		this.appVersion = appVersion;
		this.serialNumber = serialNumber;
		this.requestDeviceId = requestDeviceId;
	}

	public String getAndroidDeviceId() {
		return androidDeviceId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getClient() {
		return client;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getModel() {
		return model;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isRequestDeviceId() {
		return requestDeviceId;
	}
}
