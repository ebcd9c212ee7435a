/*
 * Forwards analytics events to Facebook or Kochava. The register and purchase helpers walk the
 * channel config's components, which are keyed by channel name, and send the event to each channel
 * that has a TRACK entry. eventTracking logs a warning for a channel that has no tracker.
 */
package com.brabevio.sdk.oversea.core.manager;

import com.brabevio.sdk.oversea.core.channel.ChannelItem;
import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.facebook.Facebook;
import com.kochava.Kochava;

import java.util.Map;
import java.util.SortedMap;

/**
 * Sends events to the trackers of the channels.
 */
public class TrackManager {

    private static TrackManager instance;

    public static synchronized TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    public void eventTracking(TRChannelType channel, String event, Map<String, Object> values) {
        switch (channel) {
            case Facebook:
                Facebook.logEvent(SdkCore.getInstance().context, event, values);
                break;
            case Kochava:
                Kochava.sendEvent(event, values);
                break;
            default:
                LogUtils.w("no tracker for channel " + channel);
                break;
        }
    }

    public void trackRegisterEvent(Map<String, Object> values) {
        trackOnAllChannels("register", values);
    }

    public void trackPayEvent(Map<String, Object> values) {
        trackOnAllChannels("purchase", values);
    }

    /**
     * Sends the event to every channel with a TRACK entry in the channel config.
     */
    private void trackOnAllChannels(String event, Map<String, Object> values) {
        for (Map.Entry<String, SortedMap<String, ChannelItem>> entry : SdkCore.getInstance().channelConfig.getComponents().entrySet()) {
            if (entry.getValue().containsKey(SDKConstants.MODULE_TRACK)) {
                // The config key must match a TRChannelType constant name exactly; otherwise
                // valueOf throws IllegalArgumentException, which ends the loop.
                eventTracking(TRChannelType.valueOf(entry.getKey()), event, values);
            }
        }
    }
}
