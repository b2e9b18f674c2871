/*
 * Callbacks that each receive the tapped view: head, image and voice taps, plus multimedia long
 * presses.
 */
package com.obteria.macyandlarry.adapter.listener;

import android.view.View;

public interface NoticeAdapterListener {

    void headOnClick(View view);

    void multimediaOnLongClick(View view);

    void imageOnClick(View view);

    void voiceOnClick(View view);

}
