/*
 * Shows a contact list of Friend and FriendGroup entries wrapped in ContactItem, and filters it by
 * a typed prefix. The constructor stores one list as both the shown data and the unfiltered
 * source. ContactsFilter builds a result list from the source, and its publishResults swaps
 * mListData and notifies the list view, so getCount, getItem and getView always read whichever
 * list is current. The filter matches the query against a display name or against the item's sort
 * key. Friends that share a display name are reduced to the first one in source order.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactsAdapter extends BaseAdapter implements Filterable {

    protected LayoutInflater mInflater;
    /**
     * The list being displayed. It points either at mUnfilteredData or at the latest filter
     * result, and only publishResults switches it.
     */
    protected List<ContactItem> mListData;
    /**
     * 是否处于过滤状态
     */
    protected boolean isFiltering = false;

    /**
     * 未过滤的原始数据
     */
    private List<ContactItem> mUnfilteredData;
    /**
     * 联系人过滤器
     */
    private ContactsFilter mFilter;

    /**
     * 用户类型
     */
    private static final int VIEW_TYPE_USER = 0;
    /**
     * 分组类型
     */
    private static final int VIEW_TYPE_GROUP = 1;

    /**
     * @param context  context
     * @param listData listData
     */
    public ContactsAdapter(Context context, List<ContactItem> listData) {
        // Both fields start out referencing the same list, so until a non-empty query is
        // published, changes to that list show up in both.
        this.mInflater = LayoutInflater.from(context);
        mListData = listData;
        mUnfilteredData = listData;
    }

    /**
     * Every row is drawn by getGroupView: the item data is cast to FriendGroup here regardless of
     * its actual type.
     */
    public View getView(int position, View covertView, ViewGroup parent) {
        ContactItem item = mListData.get(position);
        Object obj = item.getData();
        return getGroupView((FriendGroup) obj, item.getLabel(), covertView, parent);
    }

    /**
     * Friend data gives VIEW_TYPE_USER and FriendGroup gives VIEW_TYPE_GROUP; data of any other
     * type yields -1.
     */
    public int getItemViewType(int position) {
        int type = -1;

        Object obj = mListData.get(position).getData();

        if (obj instanceof Friend) {
            type = VIEW_TYPE_USER;
        } else if (obj instanceof FriendGroup) {
            type = VIEW_TYPE_GROUP;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two view-type constants, so the list keeps separate recycle pools for user
        // rows and group rows.
        return 2;
    }

    //填充组
    private View getGroupView(FriendGroup group, String label, View convertView, ViewGroup parent) {
        // The holder is built once per inflated row and stored as the view's tag, so recycled rows
        // skip the findViewById lookups.
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_list_row, parent, false);
            holder = new GroupViewHolder();
            holder.inforl = (RelativeLayout) convertView.findViewById(R.id.inforl);
            holder.idle = (ImageView) convertView.findViewById(R.id.imageViewIdle);
            holder.name = (TextView) convertView.findViewById(R.id.textViewName);
            holder.label = (TextView) convertView.findViewById(R.id.textViewSection);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The user-type codes "TG", "GG" and "DG" pick the header drawable; a null or unlisted
        // code sets no background in this call.
        if (group.getUserType() != null) {
            if (group.getUserType().equals("TG")) {
                holder.idle.setBackgroundResource(R.drawable.g_teacher_header);
            } else if (group.getUserType().equals("GG")) {
                holder.idle.setBackgroundResource(R.drawable.g_class_header);
            } else if (group.getUserType().equals("DG")) {
                holder.idle.setBackgroundResource(R.drawable.g_jigou_header);
            }
        }
        holder.name.setText(group.getGroupName());

        // A group whose id is "-1" acts as a section header: only the label text is shown and the
        // info block is hidden. Any other id hides the label and shows the info block.
        if ("-1".equals(group.getId())) {
            holder.label.setText(label);
            holder.label.setVisibility(View.VISIBLE);
            holder.inforl.setVisibility(View.GONE);
        } else {
            holder.label.setVisibility(View.GONE);
            holder.inforl.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    //返回组的数量
    public int getCount() {
        return mListData.size();
    }

    //返回组的对象
    public Object getItem(int pos) {
        return mListData.get(pos);
    }

    //返回组的id
    public long getItemId(int pos) {
        // The position doubles as the id, so ids are only stable while the current list is
        // unchanged.
        return pos;
    }

    /**
     * 获取联系人过滤器
     *
     * @return 过滤器
     */
    public Filter getFilter() {
        // Created on first request and then reused, so the duplicate-name map inside it persists
        // across passes.
        if (mFilter == null) {
            mFilter = new ContactsFilter();
        }
        return mFilter;
    }

    /**
     * 联系人过滤器
     */
    private class ContactsFilter extends Filter {
        /**
         * This map goes from display name to the first Friend seen with that name. isOnly uses it to
         * drop later friends with the same name. It is cleared at the start of each non-empty pass.
         */
        private Map<String, Friend> map = new HashMap<String, Friend>();

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // On Android this runs on the Filter's worker thread, and it reads only
            // mUnfilteredData, never the currently shown list.
            FilterResults filterResults = new FilterResults();
            List<ContactItem> results = new ArrayList<ContactItem>();
            // An empty query yields an empty list, but publishResults ignores it and restores the
            // unfiltered data.
            if (TextUtils.isEmpty(charSequence)) {
                filterResults.values = results;
            } else {
                map.clear();
                for (ContactItem item : mUnfilteredData) {
                    String data = null;
                    Object object = item.getData();
                    if (object instanceof Friend) {
                        data = ((Friend) object).getRealName();
                    } else if (object instanceof FriendGroup) {
                        data = ((FriendGroup) object).getGroupName();
                    }
                    if (null != data) {
                        // The first friend seen with a name is recorded before matching, even if
                        // that friend does not match the query itself.
                        if (object instanceof Friend && !map.containsKey(data)) {
                            map.put(data, (Friend) object);
                        }
                        // The first test is a case-sensitive prefix match on the display name;
                        // otherwise hasKey checks the sort key. For example, query "z" fails
                        // against the name but matches sort key "ZHANG".
                        if (data.startsWith(charSequence.toString())) {
                            // Groups skip the duplicate check; a friend is kept only if isOnly
                            // confirms it is the recorded friend for its name.
                            if (!(object instanceof Friend) || isOnly(map, (Friend) object)) {
                                results.add(item);
                            }
                        } else if (hasKey(charSequence, item.getSortKey())
                                && (!(object instanceof Friend) || isOnly(map, (Friend) object))) {
                            results.add(item);
                        }
                    }
                }
                filterResults.values = results;
            }
            return filterResults;
        }

        /**
         * Compares user ids with the friend stored for this name. For example, if "Li" with id 7
         * comes before "Li" with id 9, the map holds 7, so id 9 returns false and is dropped.
         */
        private boolean isOnly(Map<String, Friend> map2, Friend item) {
            Friend temp = map2.get(item.getRealName());
            if (item.getUserId().equals(temp.getUserId())) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // On Android this runs on the UI thread. isFiltering mirrors whether a non-empty query
            // is applied.
            if (TextUtils.isEmpty(charSequence)) {
                isFiltering = false;
                mListData = mUnfilteredData;
            } else {
                isFiltering = true;
                //noinspection unchecked
                mListData = (List<ContactItem>) filterResults.values;
            }
            // Without this call the list view would keep drawing the old list.
            notifyDataSetChanged();
        }

        /**
         * 是否有汉字的首字母
         *
         * @param string 汉字首字母｛@link String｝
         * @return true 有 false 没有
         */
        private boolean hasKey(CharSequence charSequence, final String string) {
            //noinspection SimplifiableIfStatement
            if (TextUtils.isEmpty(string) || !string.startsWith(charSequence.toString().toUpperCase(Locale.getDefault()))) {
                return false;
            }
            return true;
        }
    }

    static class UserViewHolder {
        ImageView idle;
        TextView name;
        TextView motto;
        TextView label;
        RelativeLayout info;
    }

    static class GroupViewHolder {
        ImageView idle;
        TextView name;
        TextView label;
        TextView info;
        RelativeLayout inforl;
    }

    /**
     * Pairs list data (a Friend or a FriendGroup) with a callback, the section label shown by
     * header rows, and the sort key used for filtering.
     */
    public static class ContactItem {
        private Object data;
        private ItemActor actor;
        private String label;
        private String sortKey;

        public ContactItem(Object data, ItemActor actor, String label, String sortKey) {
            this.data = data;
            this.actor = actor;
            this.label = label;
            this.sortKey = sortKey;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public ItemActor getActor() {
            return actor;
        }

        public void setActor(ItemActor actor) {
            this.actor = actor;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getSortKey() {
            return sortKey;
        }

        public void setSortKey(String sortKey) {
            this.sortKey = sortKey;
        }
    }

    /**
     * A callback attached to a ContactItem, taking arbitrary arguments.
     */
    public interface ItemActor {
        void act(Object... objects);
    }
}
