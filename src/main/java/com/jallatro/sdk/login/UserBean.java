package com.jallatro.sdk.login;

/**
 * The user the account server answers with. Every field starts as "", which is how LoginModel
 * tells a failed login.
 */
public class UserBean {
	/**
	 * Every field starts as "" and not null, so a getter returns null only after its setter was
	 * given null.
	 */
	private String userId = "";
	private String userName = "";
	private String phone = "";
	private String email = "";
	private String token = "";

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
}
