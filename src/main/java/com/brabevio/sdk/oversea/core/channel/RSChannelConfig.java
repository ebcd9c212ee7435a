/*
 * Collects parsed channel items into a two-level map sorted by channel and then by module, along
 * with a version string that is used only in toString.
 */
package com.brabevio.sdk.oversea.core.channel;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Description: 配置信息封装类
 *
 */
public final class RSChannelConfig {

    private String version;


    /**
     * The outer key is the channel and the inner key is the module; both TreeMaps keep their keys
     * in natural order.
     */
    private SortedMap<String, SortedMap<String, ChannelItem>> components = new TreeMap<String, SortedMap<String, ChannelItem>>();

    public SortedMap<String, SortedMap<String, ChannelItem>> getComponents() {
        return components;
    }

    /**
     * A null item is ignored; an item whose channel and module are already present replaces the
     * earlier one.
     */
    public void addItem(ChannelItem item) {
        if (item != null) {
            final String key1 = item.getChannel();
            if (!components.containsKey(key1)) {
                SortedMap<String, ChannelItem> map = new TreeMap<String, ChannelItem>();
                map.put(item.getModule(), item);
                components.put(key1, map);
            } else {
                components.get(key1).put(item.getModule(), item);
            }
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }


    @Override
    public String toString() {
        return "RSChannelConfig{" +
                "version='" + version + '\'' +
                ", supportedComponents=" + components +
                '}';
    }
}
