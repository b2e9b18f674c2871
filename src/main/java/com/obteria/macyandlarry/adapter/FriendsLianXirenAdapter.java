/*
 * Uses FriendsAbstractAdapter's contact tree rows unchanged.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;

public class FriendsLianXirenAdapter extends FriendsAbstractAdapter {
    public FriendsLianXirenAdapter(Context context) {
        super(context);
    }
}
