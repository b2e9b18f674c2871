/*
 * Stand-in for the "kankan.wheel" (Android Wheel) widget library, which no package registry
 * serves. Own code: only what the app calls (SubjectSelectPop's TextWheelAdapter) — the
 * (context, itemResource, itemTextResource) constructor, getItemsCount and getItemText. Each
 * row is the given layout with its text view filled from getItemText.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    @Override
    public int getCount() {
        return getItemsCount();
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows come from BaseAdapter.getView and carry an activated-state highlight. The library's
     * adapter builds rows in getItem(index, convertView, parent) and gives them no such
     * background.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
            // 当前项高亮
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(0xFFDCEBFA));
            bg.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            convertView.setBackgroundDrawable(bg);
        }
        TextView textView = (TextView) convertView.findViewById(itemTextResourceId);
        if (textView == null && convertView instanceof TextView) {
            textView = (TextView) convertView;
        }
        if (textView != null) {
            textView.setText(getItemText(position));
        }
        return convertView;
    }
}
