/*
 * Turns a JSON response into a two-level tree of template groups. The array under "msg_tpl_type"
 * is decoded with Gson into a list, and a second copy of that list serves as a pool of candidate
 * children. Each entry whose pid parses to 0 and whose user_type is not "0" stays at top level and
 * takes from the pool every entry whose pid equals its id. Every other entry is dropped from the
 * returned list. Any exception, including malformed JSON, is rethrown as DataParseError.
 */
package com.obteria.macyandlarry.api.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.TemplateGroup;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.common.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TemplateGroupParser implements Parser<List<TemplateGroup>>
{

	@Override
	public List<TemplateGroup> parse(String data) throws DataParseError
	{
		try
		{
			// Stays null when the response has no "msg_tpl_type" key, so callers get null rather
			// than an empty list.
			List<TemplateGroup> templateGroups = null;
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(data).getAsJsonObject();
            if(jsonObj.has("msg_tpl_type")){
                JsonElement groupJSON = jsonObj.get("msg_tpl_type");
                TypeToken<List<TemplateGroup>> token = new TypeToken<List<TemplateGroup>>()
                {
                };
                templateGroups = GsonUtil.fromJson(groupJSON, token);
                // The pool lets children be removed as they are claimed without disturbing the
                // outer iteration, so a child claimed by one top-level group is gone before the
                // next one scans.
                List<TemplateGroup> tempGroup = new ArrayList<TemplateGroup>(templateGroups);
                Iterator<TemplateGroup> giterator = templateGroups.iterator();
                Iterator<TemplateGroup> citerator;
                while (giterator.hasNext())
                {
                    TemplateGroup tgroup = giterator.next();
                    int pid = StringUtil.parseInt(tgroup.pid);
                    if (pid == 0 && !"0".equals(tgroup.user_type))
                    {
                        citerator = tempGroup.iterator();
                        tgroup.child_group = new ArrayList<TemplateGroup>();
                        while (citerator.hasNext())
                        {
                            TemplateGroup cgroup = citerator.next();
                            // Top-level entries are purged from the pool during the first scan, so
                            // later scans walk only candidate children.
                            if (StringUtil.parseInt(cgroup.pid) == 0)
                                citerator.remove();
                            else
                            {
                                int childId = StringUtil.parseInt(cgroup.pid);
                                int groupId = StringUtil.parseInt(tgroup.id);
                                if (childId != 0)
                                    if (childId == groupId)
                                    {
                                        // Example: a group with id "5", pid "0" and user_type "1",
                                        // plus an entry with pid "5", yield one top-level group
                                        // whose child_group holds that entry; the entry is removed
                                        // from the outer list because its pid is not 0.
                                        tgroup.child_group.add(cgroup);
                                        citerator.remove();
                                    }
                            }
                        }
                    }
                    else
                        giterator.remove();
                }
            }
			return templateGroups;
		}
		catch (Exception e)
		{
			throw new DataParseError(e);
		}
	}

}
