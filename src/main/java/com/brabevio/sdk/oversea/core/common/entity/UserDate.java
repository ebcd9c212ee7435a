/*
 * A plain bean for a user's profile, filled field by field through setters and moved between
 * fragments by Java serialization inside a Bundle. All fields are strings, including gender and
 * birthday, so no format is enforced here.
 */
package com.brabevio.sdk.oversea.core.common.entity;

import java.io.Serializable;

/**
 * The user's profile as answered by the server; passed between fragments in a Bundle.
 */
public class UserDate implements Serializable {
    /**
     * Fixed so that instances written into a Bundle still deserialize after fields are added to or
     * removed from the class.
     */
    private static final long serialVersionUID = 1L;

    private String account;
    private String name;
    /**
     * Plain text; no allowed values are checked here.
     */
    private String gender;
    /**
     * Kept as text; the date format is whatever the server sends or the setter is given.
     */
    private String birthday;
    private String area;
    /**
     * Kept as a string, unlike the int areaCode of TRLocationDate, so any leading zeros survive.
     */
    private String crea_num;
    /**
     * Stored as raw text; nothing here checks it against a list of values.
     */
    private String communication_type;
    private String email;
    private String address;
    private String tel;
    /**
     * Like every other field, this is null until its setter is called.
     */
    private String third_name;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCrea_num() {
        return crea_num;
    }

    public void setCrea_num(String crea_num) {
        this.crea_num = crea_num;
    }

    public String getCommunication_type() {
        return communication_type;
    }

    public void setCommunication_type(String communication_type) {
        this.communication_type = communication_type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getThird_name() {
        return third_name;
    }

    public void setThird_name(String third_name) {
        this.third_name = third_name;
    }
}
