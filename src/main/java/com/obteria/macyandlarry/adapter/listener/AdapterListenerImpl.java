/*
 * Implements all six AdapterListener callbacks as empty methods, so a subclass can override only
 * the events it handles.
 */
package com.obteria.macyandlarry.adapter.listener;

import com.obteria.macyandlarry.entity.Message;

public class AdapterListenerImpl implements AdapterListener {

    @Override
    public void subjectClickEvn(Message ProNews) {
    }

    @Override
    public void subjectLongClickEvn(Message ProNews) {

    }

    @Override
    public void pictureClickEvn(Message ProNews) {
    }

    @Override
    public void pictureLongClickEvn(Message ProNews) {
    }

    @Override
    public void liulanClickEvn(Message message) {
    }

    @Override
    public void xiazaiClickEvn(Message ProNews) {
    }
}
