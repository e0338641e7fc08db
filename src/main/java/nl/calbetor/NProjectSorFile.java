/*
 * Holds one sor file entry of a project: the base file info, an NSorHead of header values, a
 * pass/fail flag, up to ten custom name/value pairs, and two ordered lists of associated ids,
 * head-face and OPM. setAttribute writes all of this onto one XML element, with the head values
 * and the pairs as attributes and each id list as a child element holding one item per id.
 * getAttribute reads the same layout back and replaces the current state. The add and remove
 * methods keep each id list free of empty and duplicate ids and report the outcome as a small int
 * code.
 */
package nl.calbetor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 描述一个sor文件
 *
 */
public class NProjectSorFile extends NProjectFile {

    final int max_label = 10;
    private String[] customName;
    private String[] customValue;
    private boolean passFailStatus;

    private NSorHead head;

    final String def_head_face_List_name = "headFaceAssociationList";
    final String def_head_face_association_name = "headFaceAssociation";
    private List<String> headFaceId;
    final String def_opm_List_name = "opmAssociationList";
    final String def_opm_association_name = "opmAssociation";
    private List<String> opmId;

    public NProjectSorFile() {
        super();
        super.setFileType(NProjectFileType.Sor.value());

        //
        this.head = new NSorHead();
        // Both id lists start empty and are never reassigned. The getters return these same list
        // objects, so callers can change them directly and skip the duplicate checks in
        // addHeadFaceId and addOpmId.
        this.headFaceId = new ArrayList<>();
        this.opmId = new ArrayList<>();
        //
        this.setPassFailStatus(false);
    }

    @Override
    public void setAttribute(Element root) {
        super.setAttribute(root);
        this.head.setAttribute(root);
        //
        NBaseInfo.setBoolean(root, "passFailStatus", this.isPassFailStatus());

        //
        if (null != this.customName && null != this.customValue && this.customName.length == this.customValue.length) {
            int len = Math.min(max_label, this.customName.length);
            for (int i = 0; i < len; i++) {
                /// 顺序保持
                NBaseInfo.setString(root, String.format("customName%d", i), this.customName[i]);
                NBaseInfo.setString(root, String.format("customValue%d", i), this.customValue[i]);
            }
            //
        }
        //
        Element head_face_List = root.addElement(def_head_face_List_name);
        if (this.headFaceId.size() > 0) {
            for (int i = 0; i < this.headFaceId.size(); i++) {
                Element item = head_face_List.addElement(def_head_face_association_name);
                NBaseInfo.setString(item, "id", this.headFaceId.get(i));
            }
        }
        //
        Element opm_List = root.addElement(def_opm_List_name);
        if (this.opmId.size() > 0) {
            for (int i = 0; i < this.opmId.size(); i++) {
                Element item = opm_List.addElement(def_opm_association_name);
                NBaseInfo.setString(item, "id", this.opmId.get(i));
            }
        }
    }

    @Override
    public void getAttribute(Element root) throws Exception {
        super.getAttribute(root);
        this.head.getAttribute(root);
        //
        this.setPassFailStatus(NBaseInfo.getBoolean(root, "passFailStatus", false));

        //
        this.customName = new String[max_label];
        this.customValue = new String[max_label];
        //
        for (int i = 0; i < max_label; i++) {
            Attribute one = root.attribute(String.format("customName%d", i));
            if (null != one) {
                this.customName[i] = one.getText();
                //
                one = root.attribute(String.format("customValue%d", i));
                if (null != one) {
                    this.customValue[i] = one.getText();
                } else break;
            } else break;
        }

        //
        this.headFaceId.clear();
        this.opmId.clear();
        Iterator<Element> it = root.elementIterator();
        while (it.hasNext()) {
            Element one = it.next();
            if (one.getName().equals(this.def_head_face_List_name)) {
                Iterator<Element> it2 = one.elementIterator();
                while (it2.hasNext()) {
                    this.headFaceId.add(NBaseInfo.getString(it2.next(), "id", ""));
                }
            } else if (one.getName().equals(NProjectSorFile.this.def_opm_List_name)) {
                Iterator<Element> it2 = one.elementIterator();
                while (it2.hasNext()) {
                    this.opmId.add(NBaseInfo.getString(it2.next(), "id", ""));
                }
            }
            //
        }
    }

    /**
     * 该sor适用于的头_面(文件)关联
     * 返回：0 成功；1 id为空；2 已存在
     */
    public int addHeadFaceId(String id) {
        if (NBaseInfo.isNullOrEmpty(id)) return 1;
        //
        for (int i = 0; i < this.headFaceId.size(); i++) {
            if (this.headFaceId.get(i).equals(id)) return 2;
        }
        //
        this.headFaceId.add(id);
        return 0;
    }

    /**
     * Removes the first equal id, which is the only one when ids came in through addHeadFaceId. It
     * returns 1 for a null or empty id and 99 when the id is not in the list.
     */
    public int removeHeadFaceId(String id) {
        if (NBaseInfo.isNullOrEmpty(id)) return 1;
        //
        for (int i = 0; i < this.headFaceId.size(); i++) {
            if (this.headFaceId.get(i).equals(id)) {
                this.headFaceId.remove(i);
                return 0;
            }
        }
        return 99;
    }

    /**
     * 该sor适用于的OPM关联
     * 返回：0 成功；1 id为空；2 已存在
     */
    public int addOpmId(String id) {
        if (NBaseInfo.isNullOrEmpty(id)) return 1;
        //
        for (int i = 0; i < this.opmId.size(); i++) {
            if (this.opmId.get(i).equals(id)) return 2;
        }
        //
        this.opmId.add(id);
        return 0;
    }

    public int removeOpmId(String id) {
        if (NBaseInfo.isNullOrEmpty(id)) return 1;
        //
        for (int i = 0; i < this.opmId.size(); i++) {
            if (this.opmId.get(i).equals(id)) {
                this.opmId.remove(i);
                return 0;
            }
        }
        return 99;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(" ");
        sb.append(this.head.toString());
        sb.append(" ");
        if (null != this.customName && null != this.customValue && this.customName.length == this.customValue.length) {
            for (int i = 0; i < this.customName.length; i++) {
                sb.append(this.customName[i]);
                sb.append(" ");
                sb.append(this.customValue[i]);
                sb.append(" ");
            }
        }
        return sb.toString();
    }


    public String[] getCustomName() {
        return customName;
    }

    /**
     * Stores the caller's array itself, so later changes to it show up in setAttribute and
     * toString.
     */
    public void setCustomName(String[] customName) {
        this.customName = customName;
    }

    public String[] getCustomValue() {
        return customValue;
    }

    public void setCustomValue(String[] customValue) {
        this.customValue = customValue;
    }

    public NSorHead getHead() {
        return head;
    }

    public List<String> getHeadFaceId() {
        return headFaceId;
    }

    public List<String> getOpmId() {
        return opmId;
    }

    public boolean isPassFailStatus() {
        return passFailStatus;
    }

    public void setPassFailStatus(boolean passFailStatus) {
        this.passFailStatus = passFailStatus;
    }

}
