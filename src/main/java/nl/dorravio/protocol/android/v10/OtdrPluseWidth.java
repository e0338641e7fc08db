/*
 * Wraps one long value v, 0 by default, stored as an entry of OtdrParameterConfig's pwlist.
 */
package nl.dorravio.protocol.android.v10;

public class OtdrPluseWidth {
    protected long v;

    public OtdrPluseWidth() {

    }

    public OtdrPluseWidth(long v) {
        setV(v);
    }

    public long getV() {
        return v;
    }

    public void setV(long v) {
        this.v = v;
    }
}
