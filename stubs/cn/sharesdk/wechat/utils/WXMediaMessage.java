// Stand-in for ShareSDK's WeChat media message, as handed to WechatHandlerActivity.
package cn.sharesdk.wechat.utils;

import java.io.Serializable;

public class WXMediaMessage implements Serializable {
    /** Intent extra that carries the message. */
    public static final String EXTRA_MESSAGE = "wx_media_message";

    /** The content carried by a message. */
    public interface IMediaObject extends Serializable {
    }

    public IMediaObject mediaObject;
    /** True when WeChat asks the app to show the message, false when it asks for content. */
    public boolean show;
}
