package nl.dorravio.protocol.android.v10;

import java.util.Date;
import java.util.Map;

import nl.beldelix.DateTime;
import nl.beldelix.StringUtil;
import nl.dorravio.protocol.android.PropertyLoaderHandler;

/**
 * Request body of setUserInformation through a string map. sex is written as decimal text and the
 * birthday as "yyyy-MM-dd HH:mm:ss" text, empty when there is none.
 */
public class UserInformationRequestBodyV10 implements PropertyLoaderHandler {
    protected String userId;
    protected String nickName;
    protected String name;
    protected byte sex;
    protected Date birthday;
    protected String address;
    protected String email;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getSex() {
        return sex;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns 1 for a null map and 99 if a key is absent; a bad sex or birthday text throws.
     */
    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        if (!mapProtocol.containsKey("userId") || !mapProtocol.containsKey("nickName") || !mapProtocol.containsKey("name")
                || !mapProtocol.containsKey("sex") || !mapProtocol.containsKey("birthday")
                || !mapProtocol.containsKey("address") || !mapProtocol.containsKey("email")) {
            return 99;
        }
        setUserId(mapProtocol.get("userId"));
        setNickName(mapProtocol.get("nickName"));
        setName(mapProtocol.get("name"));
        setSex(Byte.parseByte(mapProtocol.get("sex")));
        String birthdayText = mapProtocol.get("birthday");
        setBirthday(StringUtil.isNullOrEmpty(birthdayText) ? null : DateTime.toDate(null, birthdayText));
        setAddress(mapProtocol.get("address"));
        setEmail(mapProtocol.get("email"));
        return 0;
    }

    @Override
    public int toMap(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        mapProtocol.put("userId", getUserId());
        mapProtocol.put("nickName", getNickName());
        mapProtocol.put("name", getName());
        mapProtocol.put("sex", Byte.toString(getSex()));
        mapProtocol.put("birthday", DateTime.toString(null, getBirthday()));
        mapProtocol.put("address", getAddress());
        mapProtocol.put("email", getEmail());
        return 0;
    }
}
