/*
 * A plain bean the game fills with its role and passes through TSdkAPI.enterGame to
 * SessionManager.enterGame.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * The game role reported when entering the game.
 */
public class RoleData {
    private String name;
    /**
     * An int, so an unset server id reads as 0.
     */
    private int sid;
    private String channel_mark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getChannel_mark() {
        return channel_mark;
    }

    public void setChannel_mark(String channel_mark) {
        this.channel_mark = channel_mark;
    }
}
