package nl.dorravio.protocol.android.v10;

/**
 * A new session: its id and its expiry time in UTC milliseconds.
 */
public class SessionResponseBodyV10 {
    protected String sessionId;
    protected long expireTime;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
