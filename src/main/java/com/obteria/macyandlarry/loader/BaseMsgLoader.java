/*
 * Base for loaders over the message database: each instance keeps a MessageDao for subclasses to
 * read in loadInBackground and listens for the CHATLIST broadcast so the loader reloads when
 * messaging state changes. The receiver is registered in the constructor and unregistered in
 * onReset, so each construction pairs with one reset.
 */
package com.obteria.macyandlarry.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obteria.macyandlarry.database.MessageDao;
import com.valrivel.common.orm.BaseOrmLoader;
import com.valrivel.common.orm.ORMInterface;

public abstract class BaseMsgLoader<T> extends BaseOrmLoader<T>
{
    protected MessageDao beanDao;
    
    protected Context mcontext;
    
    public BaseMsgLoader(Context context, ORMInterface<T> orm)
    {
        super(context, orm);
        // mcontext keeps this same context so onReset can unregister the receiver from it.
        this.mcontext = context;
        beanDao = new MessageDao();
        context.registerReceiver(mDataChangedReceiver, new IntentFilter("com.obteria.macyandlarry.activity.CHATLIST"));
    }
    
    private BroadcastReceiver mDataChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getExtras() != null)
            {
                String state = intent.getExtras().getString("state");
                if (state != null)
                { 	
                    // Only these three state values call onChange to trigger a reload; broadcasts
                    // without extras, without a state or with any other state are ignored.
                    if (state.equals("httpRequestEnd") || state.equals("haveMessage") || state.equals("haveSchoolNoMessage"))
					{
                        onChange();
					}
                }
            }
        }
    };
    
    @Override
    protected void onReset()
    {
        super.onReset();
        
        mcontext.unregisterReceiver(mDataChangedReceiver);
    }
}
