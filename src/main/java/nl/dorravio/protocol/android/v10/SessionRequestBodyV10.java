/*
 * Holds the sign-in fields for createSession and copies them between the object and a string map.
 * from reads userName, password and loginMode out of a map, toMap writes them back, and both
 * return 0 on success.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class SessionRequestBodyV10 implements PropertyLoaderHandler {
	/**
	 * Names the loginMode numbers 1 and 2. The field stays a plain int that accepts any number, so
	 * value() is how a constant becomes that int.
	 */
	public static enum LoginMode {
		userName(1),
		phoneVerification(2),;
		private int value = 0;

		private LoginMode(int value) { // 必须是private的，否则编译错误
			this.value = value;
		}

		public int value() {
			return this.value;
		}

	}

	protected String userName;
	protected String password;
	protected int loginMode;

	public SessionRequestBodyV10() {
	}

	@Override
	public int from(Map<String, String> source) {
		// Returns 1 for a null map and 99 when any of the three keys is missing, leaving the
		// fields unchanged in both cases.
		if (source == null)
			return 1;

		if (source.containsKey("userName") && source.containsKey("password")&& source.containsKey("loginMode")) {
			setUserName(source.get("userName"));
			setPassword(source.get("password"));
			// Integer.parseInt throws NumberFormatException for text that is not a number or is
			// null, and by then userName and password have already been overwritten.
			setLoginMode(Integer.parseInt(source.get("loginMode")));

		} else {
			return 99;
		}

		return 0;
	}

	@Override
	public int toMap(Map<String, String> target) throws Exception {
		if (target  == null)
			return 1;		

		if (null != target && target.containsKey("userName"))
			target.remove("userName");
		
		if (null != target && target.containsKey("password"))
			target.remove("password");
		
		if (null != target && target.containsKey("loginMode"))
			target.remove("loginMode");

		target.put("userName", getUserName());
		target.put("password", getPassword());
		// Writes loginMode as decimal text, so 2 becomes "2", which from parses back to the same
		// int.
		target.put("loginMode", Integer.toString(getLoginMode()));
		
		return 0;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

}
