/*
 * Loads the recent-message list on the loader's background thread through
 * MessageDao.queryAllRecentMsgs, and reloads whenever the base class receives a matching message
 * broadcast.
 */
package com.obteria.macyandlarry.loader;

import android.content.Context;

import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;

import java.util.List;

public class ChatListLoader extends BaseMsgLoader<Message>
{
    public ChatListLoader(Context context)
    {
        super(context, DBO.getInstance(context));
        beanDao = new MessageDao();
    }
    
    @Override
    public List<Message> loadInBackground()
    {
        return beanDao.queryAllRecentMsgs();
    }
}
