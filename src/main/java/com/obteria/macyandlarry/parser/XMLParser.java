/*
 * Pulls a resource description out of an XML stream into a ResDescribe, with its bodList children
 * collected as VcomResourse items; the JSON entry point just returns null. One pass over the pull
 * events fills whichever object the current tag belongs to: the VCOM element creates the
 * description, bodLists creates its list, and each bodList opens a resource that is appended when
 * its end tag arrives. The stream is closed in a finally block before the result is returned.
 */
package com.obteria.macyandlarry.parser;

import android.util.Xml;

import com.obteria.macyandlarry.entity.ResDescribe;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class XMLParser extends AbstractParser<ResDescribe> {

	@Override
	public ResDescribe parse(JSONObject jsonObj) {
		return null;
	}

	@Override
	public ResDescribe parse(InputStream ins) {
		// res and resource are declared outside the try, so an exception still returns whatever
		// part of the description was built before it.
		ResDescribe res = null;
		VcomResourse resource = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			LogUtil.i("xml解析开始");
			parser.setInput(ins, "utf_8");
			int type = parser.getEventType();
			// getName is read for every event but used only for start and end tags, where it holds
			// the element name.
			while (type != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();

				switch (type) {
				case XmlPullParser.START_TAG:

					// Tags before VCOM are ignored because res is still null; a second VCOM tag
					// would replace the description built so far.
					if (name.equalsIgnoreCase("VCOM")) {
						res = new ResDescribe();
					} else if (res != null) {
						// error tags are skipped
						if (name.equalsIgnoreCase("errorCode")) {
						} else if (name.equalsIgnoreCase("errorMessage")) {

						} else if (name.equalsIgnoreCase("RCode")) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the next() at the loop bottom moves past it and that end tag
							// never reaches the END_TAG case.
							res.RCode = parser.nextText();
						} else if (name.equalsIgnoreCase("RTitle")) {
							res.RTitle = parser.nextText();
						} else if (name.equalsIgnoreCase("RKsId")) {
							res.RKsId = parser.nextText();
						} else if (name.equalsIgnoreCase("RDesc")) {
							res.RDesc = parser.nextText();
						} else if (name.equalsIgnoreCase("RAuthor")) {
							res.RAuthor = parser.nextText();
						} else if (name.equalsIgnoreCase("RPublisher")) {
							res.RPublisher = parser.nextText();

						} else if (name.equalsIgnoreCase("jiangShiName")) {
							res.jiangShiName = parser.nextText();
						} else if (name.equalsIgnoreCase("RTypecode")) {
							res.RTypecode = parser.nextText();
						} else if (name.equalsIgnoreCase("RFormatMark")) {
							res.RFormatMark = parser.nextText();
						} else if (name.equalsIgnoreCase("RSize")) {
							res.RSize = parser.nextText();
						} else if (name.equalsIgnoreCase("RCreatedate")) {
							res.RCreatedate = parser.nextText();
						} else if (name.equalsIgnoreCase("imagePic")) {
							res.imagePic = parser.nextText();
						} else if (name.equalsIgnoreCase("feiType")) {
							res.feiType = parser.nextText();
						} else if (name.equalsIgnoreCase("feiNumber")) {
							res.feiNumber = parser.nextText();
						} else if (name.equalsIgnoreCase("downNumber")) {
							res.downNumber = parser.nextText();
						} else if (name.equalsIgnoreCase("houseNumber")) {
							res.houseNumber = parser.nextText();
						} else if (name.equalsIgnoreCase("recommendNumber")) {
							res.recommendNumber = parser.nextText();
						} else if (name.equalsIgnoreCase("rsflag")) {
							res.rsflag = parser.nextText();
						} else if (name.equalsIgnoreCase("lianXi")) {
							res.lianXi = parser.nextText();
						}

						else if (name.equalsIgnoreCase("jiangYi")) {
							res.jiangYi = parser.nextText();
						}

						else if (name.equalsIgnoreCase("bodLists")) {
							res.res_list = new ArrayList<VcomResourse>();
						}

						else if (name.equalsIgnoreCase("bodList")) {
							// Each bodList starts a fresh VcomResourse; the file_id, file_name,
							// file_type, start_time, end_time and path tags after it write into
							// that object until its end tag.
							resource = new VcomResourse();

						} else if (name.equalsIgnoreCase("file_id")) {
							resource.file_id = parser.nextText();
						} else if (name.equalsIgnoreCase("file_name")) {
							resource.file_name = parser.nextText();
						} else if (name.equalsIgnoreCase("file_type")) {
							resource.file_type = parser.nextText();
						} else if (name.equalsIgnoreCase("start_time")) {
							resource.start_time = parser.nextText();
						} else if (name.equalsIgnoreCase("end_time")) {
							resource.end_time = parser.nextText();
						} else if (name.equalsIgnoreCase("path")) {
							resource.path = parser.nextText();
						}
					}
					break;

				case XmlPullParser.END_TAG:
					if (name.equalsIgnoreCase("bodList")) {

						// The resource is added only when bodLists has created the list; otherwise
						// it stays in resource and the next bodList replaces it.
						if (res.res_list != null) {
							res.res_list.add(resource);
							resource = null;
						}
					}
					break;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("xml解析出错");
		} finally {
			try {
				ins.close();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e("xml解析出错");
			}
		}
		LogUtil.i("xml解析完毕");
		return res;
	}

}
