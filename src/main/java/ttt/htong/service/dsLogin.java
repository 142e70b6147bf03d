/*
 * Carries the user, password and device id of one login request to the service.
 */
package ttt.htong.service;

/**
 * Login request that a screen hands the data service in a what=200 message.
 */
public class dsLogin {
	public String User;
	public String Pw;
	public String DeviceId;

	public dsLogin(String user, String pw, String deviceId) {
		User = user;
		Pw = pw;
		DeviceId = deviceId;
	}
}
