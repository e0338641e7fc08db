/*
 * Holds phone, code and password for a forgotten-password request and copies all three between the
 * object and a protocol map. from requires every key and toMap overwrites every key.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class ForgottenPasswordRequestBodyV10 implements PropertyLoaderHandler {
    protected String phone;
    protected String code;
    protected String password;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // If any of the three keys is missing, 99 is returned and all fields stay as they were; a
        // null map returns 1.
        if (!mapProtocol.containsKey("phone") || !mapProtocol.containsKey("code")|| !mapProtocol.containsKey("password")) {
            return 99;
        }
        // Values are copied as given, with no trimming or format check on phone, code or password.
        setPhone(mapProtocol.get("phone"));
        setCode(mapProtocol.get("code"));
        setPassword(mapProtocol.get("password"));
        return 0;
    }

    @Override
    public int toMap(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        if(mapProtocol.containsKey("phone")){
            mapProtocol.remove("phone");
        }
        if(mapProtocol.containsKey("code")) {
            mapProtocol.remove("code");
        }
        if(mapProtocol.containsKey("password")) {
            mapProtocol.remove("password");
        }
        // The three keys are rewritten from the fields, so calling toMap on a fresh object puts
        // null under each.
        mapProtocol.put("phone", getPhone());
        mapProtocol.put("code", getCode());
        mapProtocol.put("password", getPassword());
        return 0;
    }
}
