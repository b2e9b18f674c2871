/*
 * Reads an XML resource description with Android's pull parser into a ResDescription whose
 * res_list holds one VcomResourse per file tag, taken from its path attribute. A VCOM tag creates
 * the description and must come before any file tag, because file tags add to its list. All other
 * events are skipped. Parse errors become DataParseError, and the input stream is closed in every
 * case.
 */
package com.obteria.macyandlarry.api.parser;

import android.text.TextUtils;
import android.util.Xml;

import com.obteria.macyandlarry.entity.ResDescription;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ResParser implements Parser<ResDescription> {

    @Override
    public ResDescription parse(String data)
            throws DataParseError {
        ByteArrayInputStream stream = null;
        String str = null;
        ResDescription resDescription = null;
        List<VcomResourse> resources = new ArrayList<>();
        // Kept across tags: a file tag without a path adds the previous resource again
        VcomResourse resourse = null;
        try {
            LogUtil.i("xml解析开始");
            // The string is encoded as UTF-8 and declared as UTF-8 to the parser, so both sides
            // agree on the encoding.
            stream = new ByteArrayInputStream(data.getBytes("UTF-8"));
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(stream, "UTF-8");
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        str = xmlParser.getName();
                        // Tag names are compared ignoring case, so vcom and File also match; a
                        // second VCOM tag replaces the description and drops the entries collected
                        // so far.
                        if (str.equalsIgnoreCase("VCOM")) {
                            resDescription = new ResDescription();
                            resDescription.res_list = new ArrayList<>();
                            evtType = xmlParser.next();
                            continue;
                        }
                        if (str.equalsIgnoreCase("file")) {
                            String path = xmlParser.getAttributeValue(null, "path");
                            // When no earlier file tag had a path, the entry added is null.
                            if (!TextUtils.isEmpty(path)) {
                                resourse = new VcomResourse();
                                resourse.path = path;
                            }
                            resDescription.res_list.add(resourse);
                            evtType = xmlParser.next();
                            continue;
                        }
                    // Start tags other than VCOM and file fall through to here, so each pass of
                    // the loop advances the parser exactly once.
                    default:
                        evtType = xmlParser.next();
                        continue;
                }
            }
            LogUtil.i("xml解析完毕");

            // Null when the document had no VCOM tag.
            return resDescription;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("xml解析出错");
            throw new DataParseError(e);
        } finally {
            // A close failure is only logged, so it never replaces the parse result or its error.
            if (stream != null)
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("xml解析出错");
                }
        }

    }

}
