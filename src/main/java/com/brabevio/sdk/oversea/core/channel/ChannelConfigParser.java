/*
 * Reads an XML channel configuration from a UTF-8 stream with a pull parser and builds an
 * RSChannelConfig from it. A version element sets the version from its val attribute. Each comp
 * element fills a ChannelItem from its channel, module, value and desc attributes, and the item is
 * added to the config when the comp end tag arrives. Other tags and attributes are skipped.
 */
package com.brabevio.sdk.oversea.core.channel;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Description: 解析配置文件的解释器
 */
public final class ChannelConfigParser {

    // Use a pull parser to build the RSChannelConfig.
    public static RSChannelConfig parse(InputStream inputStream) throws IOException, XmlPullParserException {
        RSChannelConfig channelConfig = new RSChannelConfig();

        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");

        ChannelItem component = null;
        // Handles one event at a time, from the start of the document until END_DOCUMENT;
        // malformed input surfaces as XmlPullParserException from the parser.
        for (int eventType = parser.getEventType(); XmlPullParser.END_DOCUMENT != eventType; eventType = parser.next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String tag = parser.getName();
                    if ("version".equals(tag)) {
                        int numAttrs = parser.getAttributeCount();
                        if (numAttrs > 0) {
                            for (int i = 0; i < numAttrs; ++i) {
                                // Only the first val attribute of a version element counts, and a
                                // later version element overwrites an earlier value.
                                if ("val".equals(parser.getAttributeName(i))) {
                                    channelConfig.setVersion(parser.getAttributeValue(i));
                                    break;
                                }
                            }
                        }
                    } else if ("comp".equals(tag)) {
                        int numAttrs = parser.getAttributeCount();
                        // A comp with no attributes creates no new item, so its end tag re-adds
                        // the previous item, which changes nothing, or passes null, which addItem
                        // ignores.
                        if (numAttrs > 0) {
                            component = new ChannelItem();
                            for (int i = 0; i < numAttrs; ++i) {
                                String v = parser.getAttributeValue(i);

                                if ("channel".equals(parser.getAttributeName(i))) {
                                    component.setChannel(v);
                                } else if ("module".equals(parser.getAttributeName(i))) {
                                    component.setModule(v);
                                } else if ("value".equals(parser.getAttributeName(i))) {
                                    component.setValue(v);
                                } else if ("desc".equals(parser.getAttributeName(i))) {
                                    component.setDesc(v);
                                }
                            }
                        }
                    }
                    break;
                }

                case XmlPullParser.END_TAG: {
                    if ("comp".equals(parser.getName())) {
                        channelConfig.addItem(component);
                    }
                }
                break;

                default:
                    // Do nothing.
                    break;
            }
        }

        // If the document has neither tag, an empty config with no version is returned.
        return channelConfig;
    }
}
