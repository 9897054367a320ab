/*
 * Walks an XML string with a pull parser and returns the text of the first element named code. It
 * returns null when no such element exists or when parsing throws; exceptions are printed, not
 * passed on.
 */
package com.prisatix.wuhan.util;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Xmlutil {
    /**解析XML获取返回的code*/
    public static String getcode(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser  parser;
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                // getName is null for text events, so the constant goes on the left of equals.
                if ("code".equals(parser.getName())) {
                    return parser.nextText();
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
