/*
 * Fetches a token from WebService.getToken and reads the text of its token, startDate and endDate
 * elements into a TokenObject using Android's pull parser. The object is created at the
 * START_DOCUMENT event and filled as matching start tags appear. Other tags are passed over, and a
 * repeated element calls its setter again with the later text.
 */
package org.obnotra.util.dataparser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.obnotra.object.TokenObject;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OtherDataParser {
    private static final Logger LOGGER = LoggerFactory.getLogger("OtherDataParser");

    public static TokenObject getToken() throws XmlPullParserException, IOException {
        final Object tokenObject = WebService.getToken();

        LOGGER.debug("Response from [getToken] received");

        XmlPullParser parser = Xml.newPullParser();

        StringReader readShow = new StringReader(tokenObject.toString());
        TokenObject tokenObejct = null;

        try {

            parser.setInput(readShow);

            // The first event after setInput is START_DOCUMENT, so tokenObejct exists before any
            // start tag is handled.
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    tokenObejct = new TokenObject();
                    break;
                case XmlPullParser.START_TAG:

                    if ("token".equals(parser.getName())) {
                        // nextText returns the element's text and stops on its END_TAG. It throws
                        // XmlPullParserException if the element holds child elements.
                        tokenObejct.setToken(parser.nextText());
                    }

                    if ("startDate".equals(parser.getName())) {
                        tokenObejct.setStartDate(parser.nextText());
                    }

                    if ("endDate".equals(parser.getName())) {
                        tokenObejct.setEndDate(parser.nextText());
                    }

                    break;
                }
                type = parser.next();
            }

            readShow.close();
        } finally {
            if (readShow != null) {
                readShow.close();
            }
        }
        return tokenObejct;

    }
}
