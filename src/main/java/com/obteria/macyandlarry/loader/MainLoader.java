/*
 * Gathers three unread counts on the loader's background thread and returns them as a list,
 * reloading when the base class's broadcast handling fires.
 */
package com.obteria.macyandlarry.loader;

import android.content.Context;

import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.MessageThemeDBO;

import java.util.ArrayList;
import java.util.List;

public class MainLoader extends BaseMsgLoader<Long>
{
    
    public MainLoader(Context context)
    {
        super(context, DBO.getInstance(context));
    }
    
    @Override
    public List<Long> loadInBackground()
    {
        long chatnum = beanDao.queryNoReadNumMessages();
        MessageThemeDBO dbo = new MessageThemeDBO();
        long noticenum = dbo.queryNoReadNum(10);
        MessageDao mdbo = new MessageDao();
        long bixiukenum = mdbo.queryNoReadNumBiXiuKe();
        // The order is fixed: index 0 is the notice count, 1 the chat count and 2 the bixiuke
        // count, so anything reading the list by position depends on it.
        List<Long> numlist = new ArrayList<Long>();
        numlist.add(noticenum);
        numlist.add(chatnum);
        numlist.add(bixiukenum);
        return numlist;
    }
}
