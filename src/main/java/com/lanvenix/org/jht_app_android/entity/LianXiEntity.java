/*
 * Serializable contact with a name and two phone numbers; tel and phone never come back null.
 */
package com.lanvenix.org.jht_app_android.entity;

/**
 * 联系人
 */

public class LianXiEntity implements java.io.Serializable {
    private String name;
    private String tel;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        // Both null and the literal text "null" become "", and the getter writes that back into
        // the field.
        if (tel == null || "null".equals(tel)) {
            tel = "";
        }
        return tel;
    }

    public void setTel(String tel) {
        // The setter applies the same rule, so a number given as null or "null" reads back as "";
        // name gets no such handling and may be null.
        if (tel == null || "null".equals(tel)) {
            this.tel = "";
        } else {
            this.tel = tel;
        }
    }


    public String getPhone() {
        if (phone == null || "null".equals(phone)) {
            phone = "";
        }
        return phone;
    }

    public void setPhone(String phone) {
        if (phone == null || "null".equals(phone)) {
            this.phone = "";
        } else {
            this.phone = phone;
        }
    }
}
