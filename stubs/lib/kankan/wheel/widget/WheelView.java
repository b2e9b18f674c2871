/*
 * Stand-in for the "kankan.wheel" (Android Wheel) widget library, which no package registry
 * serves. Own code: only what the app calls (SubjectSelectPop) — setViewAdapter and
 * addChangingListener. Here the wheel is a single-choice list: the tapped row becomes the
 * current item (highlighted), and the changing listeners hear old and new index.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends ListView {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private int currentItem = 0;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setVerticalScrollBarEnabled(false);
        // Tapping a row sets the current item here. The library's wheel is a scrolled View, and
        // its current item is the row it stops on.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentItem(position);
            }
        });
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        setAdapter(viewAdapter);
        currentItem = 0;
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            setItemChecked(0, true);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void setCurrentItem(int index) {
        setItemChecked(index, true);
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }
}
