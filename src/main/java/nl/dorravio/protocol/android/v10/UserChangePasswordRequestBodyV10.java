/*
 * Carries the old and the new password for a change-password request and copies them between the
 * object and a string map, in the body shape shown in the class comment.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

/**
body : {
      oldPassword:'String',
      password:'String'
}
 */
public class UserChangePasswordRequestBodyV10 implements PropertyLoaderHandler {
	protected String oldPassword;
	protected String password;
	
	public UserChangePasswordRequestBodyV10(){
	}	
	
	public String getOldPassword() {
		return oldPassword;
	}
	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	@Override
	public int from(Map<String, String> source) throws Exception {
		if (source == null)
			return 1;

		// Both keys must be present; otherwise 99 is returned and neither field changes. A key
		// that is present with a null value still sets its field to null.
		if (source.containsKey("oldPassword") && source.containsKey("password")) {
			setOldPassword(source.get("oldPassword"));
			setPassword(source.get("password"));
			
			return 0;
		} else 
			return 99;
	}

	@Override
	public int toMap(Map<String, String> target) throws Exception {
		if (target  == null)
			return 1;		

		if (null != target && target.containsKey("oldPassword"))
			target.remove("oldPassword");
		if (null != target && target.containsKey("password"))
			target.remove("password");
	
		// With the HashMap that RequestFactoryV10 passes in, a null field becomes a null entry, so
		// both keys are present after toMap.
		target.put("oldPassword", getOldPassword());
		target.put("password", getPassword());
		return 0;
	}
}
