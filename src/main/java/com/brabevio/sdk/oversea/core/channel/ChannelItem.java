/*
 * A plain bean for one entry of the channel config, looked up in SdkCore.getChannelItem by channel
 * and then module.
 */
package com.brabevio.sdk.oversea.core.channel;

/**
 * One comp entry of the channel config: channel, module, value and desc.
 */
public class ChannelItem {
    private String channel;
    private String module;
    private String value;
    private String desc;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * For the OneStore core entry, SdkCore passes this value to the OneStoreConfig constructor.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * desc can be set but has no getter here.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }
}
