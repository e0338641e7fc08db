/*
 * Pairs a float value v with pwiArr, a set of indexes into OtdrParameterConfig's pwlist;
 * getPluseWidthList matches v by exact float equality.
 */
package nl.dorravio.protocol.android.v10;

public class OtdrRange {
    protected float v;
    protected int[] pwiArr;

    public OtdrRange() {

    }

    public OtdrRange(float v) {
        setV(v);
    }

    public float getV() {
        return v;
    }

    public void setV(float v) {
        this.v = v;
    }

    public int[] getPwiArr() {
        return pwiArr;
    }

    public void setPwiArr(int[] pwiArr) {
        this.pwiArr = pwiArr;
    }
}
