// Stand-in for ShareSDK's WeChat app-extend content: extra info handed to the app.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
