/*
 * Holds a phone number and a scene number for a verification-code request and copies them between
 * the object and a string map. from returns 1 for a null map, 99 if phone or scene is missing, and
 * 0 otherwise.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class VerificationCodeRequestBodyV10 implements PropertyLoaderHandler {
	
	/**
	 * Names the scene numbers 0, 1, 2 and 10. scene is stored as a plain int, so value() turns a
	 * constant into it, and any other int is accepted as well.
	 */
	public static enum SceneDefine {
	        none(0),
	        register(1),
	        forgottenPassword(2),
	        phoneLogin(10),
	        ;
	        
	        private int value = 0; 

	        private SceneDefine(int value) {   //必须是private的，否则编译错误
	            this.value = value;
	        }

	        public int value() {
	            return this.value;
	        }
	}	
	
	protected String phone;
	protected int scene;
	
	public VerificationCodeRequestBodyV10(){
	}	
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getScene() {
		return scene;
	}
	public void setScene(int scene) {
		this.scene = scene;
	}
	@Override
	public int from(Map<String, String> source) {
		if (source == null)
			return 1;

		if (source.containsKey("phone") && source.containsKey("scene")) {
			setPhone(source.get("phone"));
			// parseInt throws NumberFormatException for text that is not a number, and by that
			// point phone has already been set.
			setScene(Integer.parseInt(source.get("scene")));
			return 0;
		} else 
			return 99;
	}

	@Override
	public int toMap(Map<String, String> target) throws Exception {
		if (target  == null)
			return 1;		

		if (null != target && target.containsKey("phone"))
			target.remove("phone");
		if (null != target && target.containsKey("scene"))
			target.remove("scene");
	
		target.put("phone", getPhone());
		// Writes scene as decimal text, so 10 becomes "10", the form that from reads back.
		target.put("scene", Integer.toString(getScene()));
		return 0;
	}

}
