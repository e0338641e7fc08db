/*
 * Holds a list of OtdrRange entries and a list of OtdrPluseWidth entries, with unit labels that
 * default to "m" and "ns". Each range stores indexes into pwlist.
 */
package nl.dorravio.protocol.android.v10;

import java.util.ArrayList;
import java.util.List;

public class OtdrParameterConfig {
    protected String ru;
    protected String pwu;
    protected List<OtdrRange> rlist = new ArrayList<OtdrRange>();
    protected List<OtdrPluseWidth> pwlist = new ArrayList<OtdrPluseWidth>();

    public OtdrParameterConfig() {
        setRu("m");
        setPwu("ns");
    }


    public String getRu() {
        return ru;
    }

    public void setRu(String ru) {
        this.ru = ru;
    }

    public String getPwu() {
        return pwu;
    }

    public void setPwu(String pwu) {
        this.pwu = pwu;
    }

    public List<OtdrRange> getRlist() {
        return rlist;
    }

    public void setRlist(List<OtdrRange> rlist) {
        this.rlist = rlist;
    }

    public List<OtdrPluseWidth> getPwlist() {
        return pwlist;
    }

    public void setPwlist(List<OtdrPluseWidth> pwlist) {
        this.pwlist = pwlist;
    }

    public void addRange(OtdrRange range){
        rlist.add(range);
    }

    public void addPluseWidth(OtdrPluseWidth pulseWidth){
        pwlist.add(pulseWidth);
    }

    /**
     * Finds the first OtdrRange whose value equals range exactly and returns null if none does;
     * the match's pwiArr must be non-null. Indexes at or past pwlist's size are skipped: with
     * three entries and pwiArr {0, 2, 5}, the result holds entries 0 and 2.
     */
    public List<OtdrPluseWidth> getPluseWidthList(float range){
        OtdrRange o = null;
        for(OtdrRange r : rlist){
            if(r!=null && r.getV()==range){
                o = r;
                break;
            }
        }
        if(o==null){
            return null;
        }else{
            List<OtdrPluseWidth> list = new ArrayList<OtdrPluseWidth>();
            int[] indexs = o.getPwiArr();
            for(int i=0;i<indexs.length;i++){
                if(pwlist.size()>indexs[i]){
                    list.add(pwlist.get(indexs[i]));
                }
            }
            return list;
        }
    }
}
