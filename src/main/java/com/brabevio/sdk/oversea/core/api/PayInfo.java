/*
 * A plain bean the game fills with one purchase and passes through TSdkAPI.pay to PayManager.pay.
 * It has only a getter and setter for each field and no checks, so a field left unset stays 0 for
 * pid and sid and null for the strings.
 */
package com.brabevio.sdk.oversea.core.api;

/**
 * One purchase as the game describes it; PayManager turns it into a server order.
 */
public class PayInfo {
    private int pid;
    private int sid;
    private String roleName;
    private String productId;
    private String productName;
    private String channel_mark;
    private String currency;
    /**
     * The amount is kept as text, so its format is whatever the caller sets; nothing here parses
     * or validates it.
     */
    private String cost;
    private String remark;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getChannel_mark() {
        return channel_mark;
    }

    public void setChannel_mark(String channel_mark) {
        this.channel_mark = channel_mark;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
