/*
 * Lists job choices from single-entry maps and marks the chosen row with a check image. A row is
 * checked when it is at mSelected, set by the constructor and later by changeSelected; until
 * changeSelected is first called, a row whose name equals mCurrentJob is checked as well.
 * setJobList replaces the data and redraws.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 职务列表：每行是只有一个键值对的 Map(键为职务编码，值为职务名称)，选中的一行显示对勾。
 * 初始选中行为构造时给的位置；还没有选择过且名称等于当前职务的行也显示为选中。
 */
public class JobAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final String mCurrentJob;
    private int mSelected;
    /**
     * Set by the first changeSelected and never cleared; from then on only mSelected decides which
     * row is checked.
     */
    private boolean mChanged = false;
    private List<Map<String, String>> mJobList = new ArrayList<Map<String, String>>();

    public JobAdapter(Context context, String currentJob, int selectedPos) {
        mInflater = LayoutInflater.from(context);
        mCurrentJob = currentJob;
        mSelected = selectedPos;
    }

    public void setJobList(List<Map<String, String>> jobList) {
        mJobList = jobList != null ? jobList : new ArrayList<Map<String, String>>();
        notifyDataSetChanged();
    }

    /**
     * 选中一行
     */
    public void changeSelected(int position) {
        mSelected = position;
        mChanged = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mJobList.size();
    }

    @Override
    public Object getItem(int position) {
        return mJobList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Takes the first value in the map, which is the job name when the map has its single entry; a
     * null or empty map and a null value give an empty string.
     */
    private static String nameOf(Map<String, String> item) {
        if (item == null || item.isEmpty()) {
            return "";
        }
        String value = item.values().iterator().next();
        return value != null ? value : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_job_view, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_job_name);
            holder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = nameOf(mJobList.get(position));
        holder.name.setText(name);
        // Example: mCurrentJob "teacher", selectedPos -1 and no change yet: the row named teacher
        // is checked. After changeSelected(2), only row 2 is.
        boolean checked = position == mSelected
                || (!mChanged && mCurrentJob != null && mCurrentJob.length() > 0 && mCurrentJob.equals(name));
        // INVISIBLE keeps the image's space, so names line up whether or not a row is checked.
        holder.selected.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView selected;
    }
}
