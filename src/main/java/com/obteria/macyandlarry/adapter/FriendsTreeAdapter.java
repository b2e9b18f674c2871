/*
 * Flattens a tree of Node objects into list rows with tri-state check buttons, expandable class
 * groups, a letter side bar and a name search. The constructor walks the tree depth first into
 * allsCache, the full row order that every later rebuild reads from. alls holds the rows currently
 * shown, and curAll holds the last tree view so that a finished search can fall back to it.
 * Expanding a class rebuilds alls and the side bar letters through filterNode. Check clicks and
 * single search hits spread their state down to children and up one level through checkNode and
 * checkParent.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.entity.Node.CheckState;
import com.obteria.macyandlarry.util.ImageUtil;
import com.obteria.macyandlarry.widget.SideBar;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendsTreeAdapter extends BaseAdapter {

    /**
     * Rows currently shown; getCount, getItem and getView all index this list, and it is swapped
     * for the search result list while a filter is active.
     */
    private List<Node> alls;
    /**
     * Last tree-built row list, kept so publishResults can restore it when a search yields
     * nothing.
     */
    private List<Node> curAll;
    private LayoutInflater lif;
    private Context mCtx;
    /**
     * Adapter-wide switch; a row's check button shows only when both this and the node's own
     * hasCheckBox are true.
     */
    private boolean hasCheckBox = true;
    /**
     * -1 means no icon was set, and getView then leaves the expand image as it was.
     */
    private int expandedIcon = -1;
    private int collapsedIcon = -1;
    /**
     * When true a click cascades through checkNode to children and parent; when false only the
     * clicked node changes.
     */
    private boolean isCheckNode = true;
    private Filter mFilter;

    /**
     * mUnfilteredData 用于记录原本所有的数据
     */
    private List<Node> mUnfilteredData;//没有过滤前的所有的数据


    private FriendsTreeAdapter oThis = this;

    /**
     * 单子选择状态的控件布局
     */
    static class ViewHolder {
        ImageView ivIcon;//图标
        TextView tvText;//标识内容
        ImageView ivExEc;//展开收缩图标
        ImageButton check_button;//选中图标
        TextView label;//ABC头部
        RelativeLayout line_rl;//整个布局
        RelativeLayout inforl;//头像和文本的布局
        TextView textViewMotto;//格言
    }

    /**
     * Every node for which isRoot is false, in depth-first order, filled once by the constructor;
     * filterNode and setExpandLevel pick visible rows out of it.
     */
    private List<Node> allsCache = new ArrayList<Node>();//所有节点的缓存数据
    /**
     * Side bar letters, cleared and rebuilt by each filterNode call.
     */
    private LinkedList<String> letters = new LinkedList<String>();//字母索引
    private String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/unixpic/";

    /**
     * 展开根节点，并将树中所有的节点加入列表
     *
     * @param ctx  上下文
     * @param root 根节点
     */
    public FriendsTreeAdapter(Context ctx, Node root) {
        // The root is marked expanded but, being skipped by addNode, never becomes a row, while
        // every other node starts out visible.
        mCtx = ctx;
        lif = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alls = new ArrayList<Node>();
        root.setExpanded(true);
        addNode(root);
    }

    private void addNode(Node node) {
        // Pre-order walk: a node is added before its children, so a group row precedes its
        // members. alls and allsCache are separate lists, so later clearing of alls leaves the
        // cache intact.
        if (!node.isRoot()) {
            alls.add(node);
            curAll = alls;
            allsCache.add(node);
            mUnfilteredData = allsCache;
        }

        for (int i = 0; i < node.getChildren().size(); i++) {
            addNode(node.getChildren().get(i));
        }

    }

    /**
     * 节点选择状态改变
     */
    private void checkNode(Node node, Enum state) {
        // Sets the state on this node and, unless its text is "label", recursively on every
        // descendant. Each call ends in checkParent, so the parent of every leaf touched is
        // recalculated.
        node.setCheck_state(state);
        for (int i = 0; i < node.getChildren().size(); i++) {
            if (!"label".equals(node.getText())) {
                checkNode((Node) node.getChildren().get(i), state);
            }
        }
        checkParent(node);
    }

    /**
     * The parent check's state is affected by its children.
     * <p/>
     * 父亲节点被孩子节点影响，改变checkbox状态
     */
    private void checkParent(Node node) {
        Node parent = node.getParent();

        // Acts only for leaves and updates only the direct parent, counting label children as
        // checked. Example: children label, ON and OFF give 1 + 1 = 2 of 3, so MIDDLE. With every
        // non-label child ON the count equals the size, giving ON. With no ON child and fewer
        // labels than children, the result is OFF.
        if (node.isLeaf() && parent != null && parent.getChildren() != null && parent.getChildren().size() > 0) {
            List<Node> nodes = parent.getChildren();
            List<Node> tempNodes = new ArrayList<Node>();
            List<Node> labNodes = new ArrayList<Node>();
            for (int i = 0; i < nodes.size(); i++) {
                if ("label".equals(nodes.get(i).getText())) {
                    labNodes.add(nodes.get(i));
                } else {
                    if (nodes.get(i).getCheck_state().equals(CheckState.ON))
                        tempNodes.add(nodes.get(i));
                }

            }
            int checkedSize = tempNodes.size() + labNodes.size();
            int allCount = nodes.size();

            if (tempNodes.size() > 0 && checkedSize < allCount) {
                parent.setCheck_state(CheckState.MIDDLE);
            } else if (checkedSize == allCount) {
                parent.setCheck_state(CheckState.ON);
            } else {
                parent.setCheck_state(CheckState.OFF);
            }
        }
    }

    private static final int VIEW_TYPE_USER = 0;//就是一个点，最后的孩子节点
    private static final int VIEW_TYPE_GROUP = 1;//就是所有组的那一行

    /**
     * 根据节点类型返回布局类型
     */
    @Override
    public int getItemViewType(int position) {

        Node node = allsCache.get(position);
        List<Node> mChildren = node.getChildren();
        if (mChildren != null && mChildren.size() > 0) {
            return VIEW_TYPE_GROUP;
        } else {
            return VIEW_TYPE_GROUP;

        }
    }

    /**
     * 获取布局文件类型
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public List<Node> getSeletedNodes() {
        // Keeps allsCache order and takes nodes that are not root, not labels and not OFF, so
        // MIDDLE groups come back alongside checked members.
        List<Node> dataList = new ArrayList<Node>();
        Node n;
        for (int i = 0; i < allsCache.size(); i++) {
            n = (Node) allsCache.get(i);
            if (!n.isRoot() && !"label".equals(n.getText()) && !CheckState.OFF.equals(n.getCheck_state())) {
                dataList.add(n);
            }
        }
        return dataList;
    }


    /**
     * 通过父亲结点过滤得到相应的孩子节点
     *
     * @param mSelBar
     * @param nownode
     */
    private int filterNode(SideBar mSelBar, Node nownode) {
        // Rebuilds alls around one node: every class row stays but other classes are collapsed,
        // and leaves are kept only when their parent is nownode and it is expanded. Any other
        // non-leaf nodes are dropped. Returns nownode's new row index, or 0 when it is not a
        // class.
        char pre = 0x00;
        int pos = 0;
        Node n;
        alls.clear();
        letters.clear();
        // Read once before the loop; the loop collapses only other classes, so this is the state
        // ExpandOrCollapse has just set.
        Boolean isExpanded = nownode.isExpanded();//判断当前节点是否被展开
        for (int i = 0; i < allsCache.size(); i++) {
            n = (Node) allsCache.get(i);
            if (n.isRoot()) {
                alls.add(n);
                continue;
            }
            if (n.isClass()) {//班级
                if (!n.equals(nownode)) {
                    n.setExpanded(false);//非当前父亲节点都被收缩起来
                } else {
                    pos = alls.size();
                }
                alls.add(n);
                continue;
            }
            if (n.isLeaf()) {//没有孩子结点
                if (n.getParent().equals(nownode) && isExpanded) {
                    alls.add(n);
                    // Leaves arrive in cache order, so only consecutive repeats collapse: sort
                    // keys starting A, A, B, A yield the letters A, B, A.
                    pre = sortData(pre, n);
                }
            }

        }
        mSelBar.drawLetters(letters);
        curAll = alls;
        return pos;
    }

    /**
     * 跳转到首字母
     *
     * @param s
     * @return
     */
    public int getPositionForSection(String s) {
        // Linear scan of the visible rows for the first whose getLabel equals s exactly, returning
        // -1 when none does.
        for (int i = 0; i < getCount(); i++) {
            Node node = alls.get(i);
            String item = node.getLabel();
            if (s.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 提取首字母
     *
     * @param pre
     * @param n
     * @return
     */
    private char sortData(char pre, Node n) {
        // pre is the previous letter; a key whose first char differs appends a new letter and
        // becomes the new pre. A null or empty key adds nothing and returns pre unchanged.
        String str = n.getSortKey();
        if (!TextUtils.isEmpty(str)) {
            char cur = str.charAt(0);
            if (cur != pre) {
                pre = cur;
                letters.add("" + pre);
            }
        }
        return pre;
    }

    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    /**
     * 选择父亲节点的时候，全部的孩子节点的checkbox状态需要被改变
     */
    public void setCheckNode(boolean isCheckNode) {
        this.isCheckNode = isCheckNode;
    }

    /**
     * 设置展开收缩图标
     */
    public void setExpandedCollapsedIcon(int expandedIconID, int collapsedIconID) {
        this.expandedIcon = expandedIconID;
        this.collapsedIcon = collapsedIconID;
    }

    /**
     * 设置节点级别的孩子结点
     *
     * @param level
     */
    public void setExpandLevel(int level) {
        // Shows every node at or above the given depth: shallower nodes are marked expanded, nodes
        // at the level collapsed, deeper ones left out. With level 1, level-0 nodes show expanded,
        // level-1 nodes collapsed, and level-2 nodes are hidden.
        alls.clear();
        Node n;
        for (int i = 0; i < allsCache.size(); i++) {
            n = allsCache.get(i);
            if (n.getLevel() <= level) {
                if (n.getLevel() < level) {
                    n.setExpanded(true);
                } else {
                    n.setExpanded(false);
                }
                alls.add(n);
            }
        }
        curAll = alls;
        notifyDataSetChanged();
    }

    /**
     * 当收缩或则展开，对列表重新刷新
     *
     * @param mSelBar
     * @param pos
     */
    public int ExpandOrCollapse(SideBar mSelBar, int pos) {
        // pos indexes the visible rows and must be below getCount. Leaves are ignored and 0 is
        // returned. Otherwise the side bar is shown when the node is about to open and hidden when
        // it is about to close.
        Node n = (Node) alls.get(pos);
        int posCache = 0;
        if (n != null) {
            if (!n.isLeaf()) {
                if ((mSelBar != null) && (!n.isExpanded())) {
                    mSelBar.setVisibility(View.VISIBLE);
                } else if ((mSelBar != null) && (n.isExpanded())) {
                    mSelBar.setVisibility(View.GONE);
                }
                boolean flag = n.isExpanded();
                // Flipping first matters because filterNode reads this flag to decide whether the
                // node's leaves become rows.
                n.setExpanded(!flag);//先改变节点的状态
                // The returned index lets the caller scroll to the toggled row in the rebuilt
                // list.
                posCache = filterNode(mSelBar, n);
                notifyDataSetChanged();//刷新界面
            }
        }
        return posCache;
    }


    /**
     * How many items are in the data set represented by this Adapter.
     * <p/>
     * 当前显示的节点数量
     */
    @Override
    public int getCount() {
        return alls.size();
    }

    /**
     * Get the data item associated with the specified position in the data set. (Position)
     * <p/>
     * 返回指定位置的节点
     */
    @Override
    public Object getItem(int position) {
        return alls.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     * <p/>
     * 返回当前的位置
     */
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with a node when alls is rebuilt or
        // filtered.
        return position;
    }

    /**
     * 获取listview item的布局样式
     *
     * @param position    当前index
     * @param convertView 当前列表中存在的holder
     * @param parent      listview
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Node n = (Node) alls.get(position);
        // Views are recycled, so the holder and click listener are made only on inflation; the
        // branches below set visibility both ways to clear what an earlier node left behind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = lif.inflate(R.layout.sys_tree_listview_item_tree, null);
            holder.check_button = (ImageButton) convertView.findViewById(R.id.chbSelect);
            holder.line_rl = (RelativeLayout) convertView.findViewById(R.id.line_rl);
            holder.check_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The node comes from the button's tag, reset on every bind, because this
                    // listener stays attached while the row shows other nodes.
                    Node n = (Node) v.getTag();
                    if (isCheckNode) {
                        checkNode(n, checkState(n));

                    } else {
                        n.setCheck_state(checkState(n));
                    }
                    oThis.notifyDataSetChanged();
                }
            });
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            holder.label = (TextView) convertView.findViewById(R.id.textViewSection);
            holder.inforl = (RelativeLayout) convertView.findViewById(R.id.inforl);
            holder.ivExEc = (ImageView) convertView.findViewById(R.id.ivExEc);
            holder.textViewMotto = (TextView) convertView.findViewById(R.id.textViewMotto);//格言
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageButton state_button = holder.check_button;

        if (n != null) {

            holder.check_button.setTag(n);
            if (n.hasCheckBox() && hasCheckBox) {
                holder.check_button.setVisibility(View.VISIBLE);
            } else {
                holder.check_button.setVisibility(View.GONE);
            }
            // A null icon or "-1" marks a row without an avatar, shown as text only.
            if (n.getIcon() != null && !n.getIcon().equals("-1")) {//不是图标，判断为头像类型
                // Rows whose text is "label" are section headers: text, icon, expand image and
                // motto are cleared here, and the header text is set further down.
                if ("label".equals(n.getText())) {
                    holder.ivIcon.setVisibility(View.GONE);
                    holder.ivExEc.setVisibility(View.GONE);
                    holder.tvText.setText("");
                    holder.textViewMotto.setVisibility(View.GONE);
                } else {
                    holder.tvText.setTextSize(16.0f);
                    holder.ivIcon.setVisibility(View.VISIBLE);
                    if (n.isClass()) {
                        holder.ivIcon.setVisibility(View.GONE);

                        holder.textViewMotto.setVisibility(View.GONE);
                        // Class rows drop the avatar and center the name; fresh params are built
                        // each time since a recycled view may still carry user-row rules and
                        // margins.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.tvText.getLayoutParams());
                        params.addRule(RelativeLayout.CENTER_VERTICAL, 1);//垂直居中
                        params.addRule(RelativeLayout.RIGHT_OF, R.id.ivIcon);
                        holder.tvText.setLayoutParams(params);
                    } else {
                        final ImageView icon = holder.ivIcon;
                        // The tag records which path this view wants; the callback sets the bitmap
                        // only if the tag still matches, so a late load for a recycled row is
                        // dropped.
                        icon.setTag(n.getIcon());
                        ImageUtil.setThumbnailView(n.getIcon(), holder.ivIcon, mCtx, new ImageUtil.ImageCallback() {
                            public void loadImage(Bitmap bit, String path) {
                                if (bit != null && path.equals(icon.getTag())) {
                                    icon.setImageBitmap(bit);
                                }
                            }
                        }, true);//显示头像

                        holder.textViewMotto.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.tvText.getLayoutParams());
                        // A rule value of 0 removes the vertical centering a class row may have
                        // left.
                        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);//取消垂直居中
                        params.addRule(RelativeLayout.RIGHT_OF, R.id.ivIcon);
                        params.setMargins(8, 0, 0, 0);
                        holder.tvText.setLayoutParams(params);
                        holder.textViewMotto.setText(n.getPost());//设置格言内容
                    }
                    holder.tvText.setText(n.getText());
                }

            } else {
                holder.ivIcon.setVisibility(View.GONE);
                holder.textViewMotto.setVisibility(View.GONE);
                holder.tvText.setText(n.getText());
            }
            setBackGround(n, state_button);
            if (n.isLeaf()) {
                holder.ivExEc.setVisibility(View.GONE);
            } else {
                if (n.isRoot()) {
                    holder.ivExEc.setVisibility(View.GONE);
                } else {
                    holder.ivExEc.setVisibility(View.VISIBLE);
                }
                if (n.isExpanded()) {
                    if (expandedIcon != -1) {
                        holder.ivExEc.setImageResource(expandedIcon);
                    }
                } else {
                    if (collapsedIcon != -1) {
                        holder.ivExEc.setImageResource(collapsedIcon);
                    }
                }
            }

            //### 此处根据该节点名称，如果是label，就不用显示右边的选择框啊，或者其他内容了
            String text = n.getText();
            String lable = n.getLabel();
            // A label row with a null label falls to the else branch and is drawn like a normal
            // row.
            if ("label".equals(text) && lable != null) {
                holder.label.setText(lable);
                holder.label.setVisibility(View.VISIBLE);
                holder.inforl.setVisibility(View.GONE);
                convertView.setBackgroundColor(mCtx.getResources().getColor(com.valrivel.common.R.color.bg_gray));
            } else {
                holder.label.setVisibility(View.GONE);
                holder.inforl.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(mCtx.getResources().getColor(com.valrivel.common.R.color.white));
            }
            // Indentation grows by 35 pixels per tree level.
            holder.line_rl.setPadding(n.getLevel() * 35, 3, 3, 3);
        }
        return convertView;
    }

    /**
     * 设置背景
     *
     * @param n            节点
     * @param check_button check按钮
     */
    private void setBackGround(Node n, ImageButton check_button) {
        // OFF, MIDDLE and any other state each map to their own image.
        Enum state = n.getCheck_state();
        if (CheckState.OFF.equals(state)) {
            check_button.setImageResource(R.drawable.uncheck);
        } else if (state.equals(CheckState.MIDDLE)) {
            check_button.setImageResource(R.drawable.check2x);
        } else {
            check_button.setImageResource(R.drawable.ucheck);
        }
    }

    /**
     * 更改节点状态，选中或则未选中
     */
    private Enum checkState(Node n) {
        // MIDDLE counts as not OFF, so clicking a partly checked group turns it and, with
        // cascading, its children OFF.
        return n.getCheck_state().equals(CheckState.OFF) ? CheckState.ON : CheckState.OFF;
    }


    public Filter getFilter() {
        // Created lazily once, so every call returns the same filter and its map.
        if (mFilter == null) {
            mFilter = new ContactsFilter();
        }
        return mFilter;
    }

    private class ContactsFilter extends Filter {

        /**
         * Maps a display text to the first node seen with it in one filtering pass; cleared at the
         * start of each pass.
         */
        private Map<String, Node> map = new HashMap<>();

        /**
         * 按姓名或首字母过滤节点，约束为空时返回空列表
         *
         * @param constraint the constraint used to filter the data
         * @return the results of the filtering operation
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Runs on Filter's worker thread. An empty constraint yields an empty list, which
            // publishResults treats as a restore of the tree view. Otherwise a non-root node
            // matches when its text starts with the constraint as typed, or its sort key starts
            // with the constraint upper-cased in the default locale, so typing zh matches a sort
            // key beginning ZH.
            FilterResults results = new FilterResults();
            List<Node> usrList = new ArrayList<>();
            if (TextUtils.isEmpty(constraint)) {
                results.values = usrList;
                return results;
            }

            map.clear();
            Node item;
            for (int i = 0; i < mUnfilteredData.size(); i++) {
                item = mUnfilteredData.get(i);
                if (item.isRoot())
                    continue;
                if (!map.containsKey(item.getText())) {
                    map.put(item.getText(), item);
                }

                if (item.getText().startsWith("" + constraint)) {
                    if (isOnly(map, item)) {
                        usrList.add(item);
                    }
                } else if (hasKey(constraint, item)) {
                    if (isOnly(map, item)) {
                        usrList.add(item);
                    }
                }
            }
            results.values = usrList;
            return results;
        }

        private boolean hasKey(CharSequence constraint, Node item) {
            // A null or empty sort key never matches.
            return !TextUtils.isEmpty(item.getSortKey()) && item.getSortKey().startsWith(constraint.toString().toUpperCase(Locale.getDefault()));
        }

        /**
         * 通过姓名只显示一个名字
         *
         * @return
         */
        private boolean isOnly(Map<String, Node> map, Node item) {
            // node is never null, as performFiltering stores the text first. An item passes only
            // when its userid equals that of the first node stored under its text, so later nodes
            // with the same text and another userid are left out.
            Node node = map.get(item.getText());
            return item.getUserid().equals(node.getUserid());
        }

        /**
         * publish the result by Main Thread of UI
         *
         * @param constraint
         * @param results
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. An empty result restores curAll; any other result replaces
            // alls while curAll is kept for later.
            List<Node> temp = (List<Node>) results.values;
            if (temp == null || temp.size() <= 0) {
                alls = curAll;
            } else {
                // A single hit is checked automatically through checkNode, which also recalculates
                // the parent when the hit is a leaf.
                if (1 == temp.size()) {
                    final Node node = (Node) temp.get(0);
                    node.setCheck_state(CheckState.ON);
                    FriendsTreeAdapter.this.checkNode(node, CheckState.ON);
                    temp.clear();
                    temp.add(node);
                }
                alls = temp;
            }

            notifyDataSetChanged();
        }
    }
}
