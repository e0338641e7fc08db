/*
 * Holds phone, code and password for a user registration request and copies all three between the
 * object and a protocol map. from requires every key and toMap overwrites every key.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class RegisterUserRequestBodyV10 implements PropertyLoaderHandler {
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
        // If any of the three keys is missing, 99 is returned and no field changes; a null map
        // returns 1 before this check.
        if (!mapProtocol.containsKey("phone") || !mapProtocol.containsKey("code")|| !mapProtocol.containsKey("password")) {
            return 99;
        }
        // Values are stored exactly as given; nothing checks phone format, code length or password
        // content.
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
        // Each key is cleared and then put from its field, so unset fields write null and other
        // map entries are kept.
        if(mapProtocol.containsKey("phone")){
            mapProtocol.remove("phone");
        }
        if(mapProtocol.containsKey("code")) {
            mapProtocol.remove("code");
        }
        if(mapProtocol.containsKey("password")) {
            mapProtocol.remove("password");
        }
        mapProtocol.put("phone", getPhone());
        mapProtocol.put("code", getCode());
        mapProtocol.put("password", getPassword());
        return 0;
    }
}
