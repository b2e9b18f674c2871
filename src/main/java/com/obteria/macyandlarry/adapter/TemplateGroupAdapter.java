/*
 * Backs an expandable list of template categories. Each TemplateGroup in the list is a group row
 * showing its type_name, and the entries of its child_group are the child rows, themselves
 * TemplateGroup objects. Group and child ids are plain positions. The group row's arrow is hidden
 * for groups without children; otherwise it points down when expanded and right when collapsed.
 * Both row views come from ViewHolder.get on a reused or newly inflated layout.
 */
package com.obteria.macyandlarry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.TemplateGroup;
import com.obteria.macyandlarry.util.ViewHolder;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class TemplateGroupAdapter extends BaseExpandableListAdapter {

    private List<TemplateGroup> template_group;

    private LayoutInflater mInflater;

    public TemplateGroupAdapter(Context ctx, List<TemplateGroup> template_group) {
        this.template_group = template_group;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getGroupCount() {
        // A null list is treated as having no groups at all.
        return template_group == null ? 0 : template_group.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null entry at this position counts as zero children. Otherwise the count is the size
        // of that group's child_group list.
        return template_group.get(groupPosition) == null ? 0 : template_group.get(groupPosition).child_group.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return template_group.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return template_group.get(groupPosition).child_group.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The child id is only the child position, so children in different groups share ids. For
     * example, the first child of every group has id 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

	@SuppressLint("InflateParams")
	@Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.item_template_root, null);
        }

        ImageView iv_arraow = (ImageView) ViewHolder
                .get(convertView, R.id.iv_arraow);
        // Visibility is set on every branch because a recycled row may still carry the state of
        // the group it showed before.
        if (getChildrenCount(groupPosition) == 0) {
            iv_arraow.setVisibility(View.GONE);
        } else {
            if (isExpanded) {
                iv_arraow.setVisibility(View.VISIBLE);
                iv_arraow.setImageResource(R.drawable.arrow_down);

            } else {
                iv_arraow.setVisibility(View.VISIBLE);
                iv_arraow.setImageResource(R.drawable.arrow_right);
            }
        }
        TemplateGroup group_info = (TemplateGroup) getGroup(groupPosition);
        TextView tv_content = (TextView) ViewHolder.get(convertView,
                R.id.tv_content);

        // A null group entry shows empty text instead of a name.
        tv_content.setText(group_info == null ? "" : group_info.type_name);
        return convertView;
    }

    @SuppressLint("InflateParams") @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_template_child, null);
        }
        TextView tv_name = (TextView) ViewHolder.get(convertView,
                R.id.tv_name);

        TemplateGroup group = (TemplateGroup) getChild(groupPosition,
                childPosition);
        tv_name.setText(group.type_name);

        return convertView;

    }

    /**
     * Returning true lets child rows take selection and click events.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
