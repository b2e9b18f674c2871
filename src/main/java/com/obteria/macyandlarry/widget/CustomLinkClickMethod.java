/*
 * Handles touches on message text in place of LinkMovementMethod: each DOWN or UP is mapped to a
 * character offset, and the event is consumed only when a ClickableSpan lies there. DOWN
 * highlights the span by selecting its range, and UP runs its onClick. A missing handler activity
 * becomes a toast instead of a crash. Every other action returns false, so scrolls and long
 * presses reach the surrounding views.
 */
package com.obteria.macyandlarry.widget;

import android.content.ActivityNotFoundException;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.util.LogUtil;

/**
 * 消息文字中的链接点击：只在手指落在链接上抬起时打开链接，
 * 其余触摸不消费(留给气泡的点击、长按)；没有能打开链接的程序时提示而不崩溃
 */
public class CustomLinkClickMethod extends LinkMovementMethod {

    private static CustomLinkClickMethod sInstance;

    /**
     * Creates one shared instance on first use; it keeps no per-view state, so any TextView can
     * use it.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new CustomLinkClickMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // MOVE, CANCEL and other actions are not consumed, so they reach the surrounding views.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        ClickableSpan[] links = findLinks(widget, buffer, event);
        if (links.length == 0) {
            // Clears any highlight left by an earlier DOWN on a link.
            Selection.removeSelection(buffer);
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            try {
                // When spans overlap, only the first one at the offset is clicked.
                links[0].onClick(widget);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(e);
                Toast.makeText(widget.getContext(), "没有可以打开该链接的程序", Toast.LENGTH_SHORT).show();
            }
        } else {
            Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
        }
        return true;
    }

    private ClickableSpan[] findLinks(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts view coordinates to layout coordinates: a touch at x 50 with 10px total left
        // padding and no scroll lands at layout x 40.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return new ClickableSpan[0];
        }
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        // Querying the single offset returns every ClickableSpan that covers it.
        return buffer.getSpans(off, off, ClickableSpan.class);
    }
}
