/*
 * Backs an Android list that shows a tree of groups, friends and text label rows, with tri-state
 * check boxes and a search filter. The constructor flattens the tree once, in pre-order, into a
 * cache. Each expand or collapse rebuilds the visible rows from that cache and redraws the side
 * bar letters. A check box click changes states down the subtree and up to the direct parent, and
 * getSelectInfo later turns the checked states into group, user and receiver id sets. While a
 * search is shown, the visible list is swapped for the match list, and the tree rows are held
 * aside so they can be restored.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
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

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.widget.SideBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.ViewHolder;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GroupTreeAdapter extends BaseAdapter {

        /**
         * Every non-root node in pre-order, filled once by the constructor. Expand, collapse,
         * level and filter code all rebuild their rows from it, and none of them changes it.
         */
        private List<Node> allsCache = new ArrayList<>();
        /**
         * Rows currently shown. getCount, getItem and getView read it, and a search swaps it for
         * its match list.
         */
        private List<Node> alls = new ArrayList<>();
        private GroupTreeAdapter oThis = this;
        /**
         * -1 means no icon was set, and setExpandBg then leaves the image view as it is.
         */
        private int expandedIcon = -1,collapsedIcon = -1;
        private boolean isCheckNode = true; //是否选中所有子节点
        /**
         * First letters of the friend rows listed by the last filterNode run, in row order, handed
         * to the side bar.
         */
        private LinkedList<String> letters = new LinkedList<>();

        private Filter mFilter;
        /**
         * The tree rows as last built. publishResults falls back to it when a search is cleared or
         * finds nothing.
         */
        private List<Node> curAll;
        private ImageLoader imageLoader;
        private DisplayImageOptions headerOptions;
        private Context con;
        private LayoutInflater lif;

        /**
         * The tag holds the row's Node, set in setCheckBox. OFF becomes ON, while ON or MIDDLE
         * becomes OFF. With isCheckNode the whole subtree and the direct parent follow; otherwise
         * only this node changes.
         */
        private View.OnClickListener checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Node n = (Node) v.getTag();
                if (isCheckNode) {
                    checkNode(n, checkState(n));
                } else {
                    n.setCheck_state(checkState(n));
                }
                oThis.notifyDataSetChanged();

            }
        };

        /**
         * The root is marked expanded and kept out of both lists. addNode puts every other node in
         * both lists, unchecked, so the first screen shows the whole tree.
         */
        public GroupTreeAdapter(Context context,Node rootNode) {
            con = context;
            lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootNode.setExpanded(true);
            addNode(rootNode);
            imageLoader=ImageLoader.getInstance();
            headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);

        }

        /**
         * Changes states only: parents are not recomputed and rows do not redraw until the caller
         * calls notifyDataSetChanged. The root is not in the cache, so it keeps its state.
         */
        public void checkAll(Node.CheckState state){
            for(Node node:allsCache){
                node.setCheck_state(state);
            }
        }


        /**
         * Depth-first pre-order walk, so each group is followed by its whole subtree. curAll ends
         * up as the same list object as alls.
         */
        private void addNode(Node node) {
            if (!node.isRoot()) {
                node.setCheck_state(Node.CheckState.OFF);
                alls.add(node);
                curAll = alls;
                allsCache.add(node);
            }

            for (int i = 0; i < node.getChildren().size(); i++) {
                addNode((Node) node.getChildren().get(i));
            }
        }

        /**
         * Sets the state on the node and every descendant, then lets checkParent fix the direct
         * parent. checkParent acts only for Friend nodes, so checking a group recomputes the group
         * itself from its friend children but leaves the group's own parent unchanged.
         */
        @SuppressWarnings("unchecked")
        private void checkNode(Node node, Enum state) {
            node.setCheck_state(state);

            for (int i = 0; i < node.getChildren().size(); i++) {
                checkNode((Node) node.getChildren().get(i),state);
            }

            checkParent(node);

        }

        //判断是否要将父节点选中(班级)
        private void checkParent(Node node){
            Node parent = node.getParent();
            Object data = node.getData();

            // Only a friend row updates its parent, and only one level up.
            if(data instanceof Friend &&
                    parent != null &&
                    parent.getChildren()!= null &&
                    parent.getChildren().size()>0){
                List<Node> children = parent.getChildren();
                List<Node> tempNodes = new ArrayList<>();
                List<Node> labNodes = new ArrayList<>();


                // Label rows count as checked, so they never keep the parent from ON. Child groups
                // count only when they are ON.
                for(int i=0;i<children.size();i++){
                    Object childData = children.get(i).getData();
                    if(childData instanceof String){
                        labNodes.add(children.get(i));
                    }else if(children.get(i).getCheck_state().equals(Node.CheckState.ON)){
                        tempNodes.add(children.get(i));
                    }
                }

                int checkedSize = tempNodes.size()+labNodes.size(); //被选中的人数
                int totalSize = children.size();        //总人数(被选中人数+未被选中的人数)

                // Example: 2 labels, 3 friends, 1 friend ON gives 1+2=3 of 5, so MIDDLE. All 3 ON
                // gives 5 of 5, so ON. None ON gives tempNodes empty, so OFF.
                if(tempNodes.size()>0 && checkedSize<totalSize){
                    parent.setCheck_state(Node.CheckState.MIDDLE);
                }else if(checkedSize == totalSize){
                    parent.setCheck_state(Node.CheckState.ON);
                }else{
                    parent.setCheck_state(Node.CheckState.OFF);
                }

            }
        }

        /**
         * Walks the whole cache, not just the visible rows, so checked nodes under collapsed
         * groups still count. Only ON nodes are taken; MIDDLE counts as unchecked. The sets merge
         * duplicate ids.
         */
        public SelectInfo getSelectInfo() {
            LogUtil.d("开始组织群组数据");
            SelectInfo selectInfo = new SelectInfo();
            Set<String> gSet = new HashSet<>();//群组集合
            Set<String> uSet = new HashSet<>();//用户集合
            Set<String> all_receiver_set = new HashSet<>();//所有的接收者集合(包括选中组的用户和子用户)
            int size = allsCache.size();
            // The current user's own id is never added to any set.
            String selefId = ProcessUtil.getUser(con).getUserId();
            for (int i = 0; i < size; i++) {
                Node n = allsCache.get(i);
                Object data = n.getData();
                if (!n.isRoot()) {
                    if (!(data instanceof String)) {//文本标签，不拿出来
                        if (!Node.CheckState.OFF.equals(n.getCheck_state()) && !Node.CheckState.MIDDLE.equals(n.getCheck_state())) {//(被部分选中)也是未选
                            if (data instanceof FriendGroup) {//元素为群组

                                FriendGroup fg = (FriendGroup) data;
                                if(!"-2".equals(fg.getGroupId()) && !fg.isVirtualGroup()
                                && !"-1".equals(fg.getClass_id())) {                     //-2+虚拟组-1：班级
                                    gSet.add(fg.getGroupId());//群组id加入
                                }

                            } else if (data instanceof Friend) {//元素是好友
                                Friend friend = (Friend) data;
                                String userId = friend.getUserId();
                                // The parent's data is cast to FriendGroup, so a checked friend's
                                // parent must hold one. A friend goes to the user set only when
                                // its parent is not checked or the parent's id is "-2". Every
                                // friend taken goes to the receiver set, which therefore holds all
                                // user-set ids and more.
                                if (!selefId.equals(userId)  && !TextUtils.isEmpty(userId)) {
                                    FriendGroup pNode= (FriendGroup) n.getParent().getData();
                                    if(!n.isParentChecked() || "-2".equals(pNode.getGroupId())){  //父节不是选中，为单选，需要加到用户集合中
                                        uSet.add(userId);
                                    }
                                    all_receiver_set.add(userId);//将所有接受者都加入（包括被选中的组下，未选中的人员）
                                }
                            }
                        }
                    }
                }
            }
            selectInfo.group_set = gSet;
            selectInfo.user_set = uSet;
            selectInfo.all_receiver_set = all_receiver_set;
            LogUtil.d("组织群组数据完毕");
            return selectInfo;
        }

        /**
         * Returns true only when the parent holds a FriendGroup marked virtual. The node needs a
         * non-null parent.
         */
        private boolean isParentVirtual(Node n){
            Node parent = n.getParent();
            Object data = parent.getData();
            boolean ret = false;
            if(data instanceof  FriendGroup){
                FriendGroup fg = (FriendGroup)data;
                ret =  fg.isVirtualGroup();
            }
            return  ret;
        }

        /**
         * 过滤显示的节点
         *
         * @param mSelBar
         * @param node
         * @return
         */
        private int filterNode(final SideBar mSelBar, Node node) {
            // Rebuilds the rows for the node just toggled, walking the cache in order and deciding
            // per node kind and depth. Returns the node's new index in the rebuilt rows, 0 if it
            // is not found.
            char pre = '\0';
            alls.clear();
            letters.clear();
            int newPos = 0;
            int curLevel = node.getLevel();//当前节点等级
            int nowLevel;//循环内节点等级
            boolean expanded = node.isExpanded();//当前结点的状态
            for (int i = 0; i < allsCache.size(); i++) {
                Node n = allsCache.get(i);
                Object data = n.getData();
                curLevel = node.getLevel();//当前节点等级
                nowLevel = n.getLevel();
                if (n.isRoot()) {
                    alls.add(n);
                } else {

                    if (data instanceof FriendGroup) {
                        // Every group shallower than the toggled node stays listed. Only those
                        // whose clickPos is an ancestor of, or equal to, the node's clickPos stay
                        // open.
                        if (nowLevel < curLevel) {//等级低于当前等级
                            if(isAncestorNode(n.getClickPos(), node.getClickPos())){//是当前节点的祖先节点，需保持展开状态
                                n.setExpanded(true);
                            }else {
                                n.setExpanded(false);
                            }
                            alls.add(n);
                        } else if (nowLevel == curLevel) {
                            if (n.getParent().equals(node.getParent())) {    // 该节点的兄弟节点
                                if (!n.equals(node)) {
                                    n.setExpanded(false);
                                } else {
                                    newPos = alls.size();  //获取当前节点所在的位置
                                }
                                alls.add(n);
                            }
                        } else {            // 高等级
                            // Only direct child groups appear, always collapsed, and only when the
                            // node has just been opened. Closing the node drops them.
                            if (n.getParent().equals(node)) {
                                if (expanded) {
                                    n.setExpanded(false);
                                    alls.add(n);
                                }
                            }
                        }
                    } else if (data instanceof Friend || data instanceof String) {
                        // Friend and label rows appear only directly under the toggled node and
                        // only when it is open. sortData gathers friend letters in row order.
                        if (n.getParent().equals(node)) {  //好友
                            if (expanded) {
                                alls.add(n);
                                pre = sortData(pre, n);
                            }
                        }
                    }
                }
            }
            //绘制侧边尺
            mSelBar.drawLetters(letters);
            // Saves the tree rows so a search can later be undone.
            curAll = alls;
            return newPos;
        }

        /**
         *
         * @param sPos 需要判断的节点
         * @param pPos 当前节点
         * @return  当前节点是否是需要判断节点的祖先节点
         */
        private boolean isAncestorNode(String sPos, String pPos) {
            // True when sPos equals pPos or is a dash-separated prefix of it. Examples: "11"
            // against "11-1" is true; "1" against "11-1" leaves "1-1", so false; a longer sPos is
            // always false.
            boolean ret = false;
            if(sPos.length()<=pPos.length()) {
                if (pPos.startsWith(sPos)) {
                    if (sPos.length() == pPos.length()) {
                        //相同的节点
                        ret = true;
                    } else {
                        if (pPos.substring(sPos.length()).startsWith("-")) {
                            // //区分顶头同名，判断底层是否是层级，如11-1-1是11的子节点  10-1,10都是10的子节点
                            ret = true;
                        }
                    }
                }
            }
            return ret;
        }

        public int getPositionForSection(String key){
            // Linear search over the visible rows for a label row whose text equals key. Returns
            // -1 when there is none, such as when the group is collapsed or a search is shown.
            int ret = -1;
            for(int i=0;i<getCount();i++){
                Node node = alls.get(i);
                Object data = node.getData();
                if(data instanceof String){
                    String label = (String)data;
                    if(key.equals(label)){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }


        /**
         * 处理Friend节点
         *
         * @param pre
         * @param n
         */
        private char sortData(char pre, Node n) {
            // Adds a letter only when the first char differs from the previous friend's, so only
            // adjacent repeats merge. Sort keys "Al", "Amy", "Bo", "Ann" give A, B, A. Empty sort
            // keys and non-Friend nodes leave pre unchanged.
            Object data = n.getData();
            if (data instanceof Friend) {
                Friend friend = (Friend) data;
                String sortKey = friend.getSort();
                if (!TextUtils.isEmpty(sortKey)) {
                    char cur = sortKey.charAt(0);//获得字符串中字符
                    if (cur != pre) {
                        pre = cur;
                        letters.add(pre + "");
                    }
                }
            }
            return pre;
        }

        /**
         * Read on every click, so it may be changed at any time.
         */
        public void setCheckNode(boolean isCheckNode) {
            this.isCheckNode = isCheckNode;
        }


        /**
         * 设置展开图标，关闭图标
         *
         * @param expandedIcon
         * @param collapsedIcon
         */
        public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
            this.expandedIcon = expandedIcon;
            this.collapsedIcon = collapsedIcon;
        }

        /**
         * 设置展开级别
         *
         * @param level
         */
        public void setExpandLevel(int level) {
            // Shows every node at or above the given level. Shallower nodes are opened and nodes
            // at that level are closed. Example, level 1: level-0 nodes shown open, level-1 nodes
            // shown closed, deeper nodes hidden. The side bar letters are not redrawn.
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
            curAll=alls;
            notifyDataSetChanged();
        }

        /**
         * position indexes the visible rows. Leaf rows do nothing and return 0. The side bar is
         * shown only when opening a node whose first child is a leaf, and hidden otherwise.
         */
        public int ExpandOrCollapse(SideBar mSelBar, int position) {
            Node n = alls.get(position);
            int newPos = 0;
            if (n != null) {
                if (!n.isLeaf()) {
                    Object data= ((Node) n.getChildren().get(0)).getData();
                    if(mSelBar!=null) {
                        if (isLeafExpanded(n)) {
                            mSelBar.setVisibility(View.VISIBLE);
                        } else {
                            mSelBar.setVisibility(View.GONE);
                        }
                    }
                    // Must come before filterNode, which reads isExpanded to decide whether the
                    // node's children are listed.
                    n.setExpanded(!n.isExpanded());
                    newPos = filterNode(mSelBar, n);
                    notifyDataSetChanged();
                }
            }
            return newPos;
        }
        /**
         * Reads the first child, so the node needs at least one child; ExpandOrCollapse calls it
         * only for non-leaf nodes. It runs before the toggle, so true means the node is about to
         * open onto leaf children.
         */
        public boolean isLeafExpanded(Node node){
            boolean ret = false;
            if(!node.isExpanded() && ((Node) node.getChildren().get(0)).isLeaf()){
                ret = true;
            }
            return ret;
        }

        @Override
        public int getCount() {
            return alls.size();
        }

        @Override
        public Object getItem(int position) {
            return alls.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever the rows are rebuilt.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled. Each branch below sets the visibility of the label, info row,
            // icon and expand icon, because a recycled view may come from another kind of row.
            if (convertView == null) {
                convertView= lif.inflate(R.layout.sys_tree_listview_item_tree, null);
            }
            ImageButton check_butto = (ImageButton) ViewHolder.get(convertView, R.id.chbSelect);
            RelativeLayout line_r = (RelativeLayout) ViewHolder.get(convertView, R.id.line_rl);
            ImageView ivIcon = (ImageView) ViewHolder.get(convertView, R.id.ivIcon);
            TextView tvText = (TextView) ViewHolder.get(convertView, R.id.tvText);
            TextView label = (TextView) ViewHolder.get(convertView, R.id.textViewSection);
            RelativeLayout inforl=(RelativeLayout) ViewHolder.get(convertView, R.id.inforl);
            ImageView ivExEc= (ImageView) ViewHolder.get(convertView, R.id.ivExEc);
            TextView tv_select_num = (TextView) ViewHolder.get(convertView, R.id.tv_select_num);

            String lable;
            final Node node = alls.get(position);
            if (node != null) {
                // Check box, expand icon and indent are set for every row kind, labels included.
                setCheckBox(node, check_butto);
                setExpandBg(node, ivExEc);
                setPadding(node, line_r);

                Object data = node.getData();
                if (data instanceof FriendGroup) {
                    FriendGroup fg = (FriendGroup) data;
                    label.setVisibility(View.GONE);
                    inforl.setVisibility(View.VISIBLE);
                    ivIcon.setVisibility(View.GONE);
                    ivExEc.setVisibility(View.VISIBLE);
                    checkSelectedNum(tv_select_num, node);
                    tvText.setText(fg.getGroupName());

                    convertView.setBackgroundColor(con
                            .getResources().getColor(com.valrivel.common.R.color.white));
                } else if (data instanceof Friend) {
                    label.setVisibility(View.GONE);
                    inforl.setVisibility(View.VISIBLE);
                    ivExEc.setVisibility(View.GONE);
                    // Clears any group count left on a recycled view.
                    tv_select_num.setText("");
                    tvText.setTextSize(16);
                    ivIcon.setVisibility(View.VISIBLE);
                    Friend friend = (Friend) data;

                    String baseUrl = Init.getInstance().getJIEKOU_BASE_URL();
                    // The header path is appended to the base URL, and the image loads into the
                    // recycled icon view.
                    imageLoader.displayImage(baseUrl + friend.getHeader_image_url(), ivIcon, headerOptions);
                    String name;
                    if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
                        name = friend.getRealName();
                    }else {
                        name = ((Friend) data).getRealName();
                    }
                    tvText.setText(name);

                    convertView.setBackgroundColor(con
                            .getResources().getColor(com.valrivel.common.R.color.white));
                } else if (data instanceof String) {
                    ivIcon.setVisibility(View.GONE);
                    ivExEc.setVisibility(View.GONE);
                    tvText.setText("");
                    lable = (String) data;
                    label.setText(lable);
                    label.setVisibility(View.VISIBLE);
                    inforl.setVisibility(View.GONE);

                    // Label rows get the gray background as section headers.
                    convertView.setBackgroundColor(con
                            .getResources().getColor(com.valrivel.common.R.color.bg_gray));
                }

            }
            return convertView;
        }

        protected void setPadding(Node node, RelativeLayout line_r) {
            // Indent is 35 px per level: level 2 gives 70 px on the left and 3 px on the other
            // sides.
            line_r.setPadding(node.getLevel() * 35, 3, 3, 3);
        }

        protected void setExpandBg(Node node, ImageView ivExEc) {
            if (node.isExpanded()) {
                if (expandedIcon != -1)
                    ivExEc.setImageResource(expandedIcon);
            } else {

                if (collapsedIcon != -1)
                    ivExEc.setImageResource(collapsedIcon);
            }
        }

        /**
         * Tag and listener are reset on every bind, so a recycled button acts on the node it now
         * shows. OFF shows uncheck, MIDDLE shows check2x, and any other state shows ucheck.
         */
        protected void setCheckBox(Node node, ImageButton check_butto) {
            if (node.hasCheckBox()) {
                check_butto.setVisibility(View.VISIBLE);
            } else {
                check_butto.setVisibility(View.GONE);
            }
            check_butto.setTag(node);
            check_butto.setOnClickListener(checkListener);

            final Enum<?> check_state = node.getCheck_state();
            if (Node.CheckState.OFF.equals(check_state)) {
                check_butto.setImageResource(R.drawable.uncheck);
            } else if (check_state.equals(Node.CheckState.MIDDLE)) {
                check_butto.setImageResource(R.drawable.check2x);
            } else {
                check_butto.setImageResource(R.drawable.ucheck);
            }
        }

        /**
         * 只显示选中人数
         *
         * @param tv_num
         * @param n
         */
        private void checkSelectedNum(TextView tv_num, Node n) {
            // Counts direct Friend and FriendGroup children that are ON, skipping labels. The last
            // setText always replaces the first, so the row shows that count over getRenShu.
            // Example: 2 of 3 friends ON with renShu 30 gives "2/30"; no children gives "0/30".
            List<Node> children = n.getChildren();
            int childrenNum;
            int checkOnChildrenNum = 0;
            if (children != null && children.size() > 0) {
                childrenNum = 0;
                for (Node node : children) {
                    if (node.getData() instanceof Friend || node.getData() instanceof FriendGroup) {
                        if (Node.CheckState.ON.equals(node.getCheck_state())) {
                            checkOnChildrenNum++;
                        }
                        childrenNum++;
                    }
                }
                tv_num.setText(checkOnChildrenNum + "/" + childrenNum);
            }
            tv_num.setText(checkOnChildrenNum + "/" + n.getRenShu());
        }

        /**
         * Toggle used by the click listener: only OFF turns ON.
         */
        private Enum checkState(Node n) {

            if (n.getCheck_state().equals(Node.CheckState.OFF)) {
                return Node.CheckState.ON;
            } else {
                return Node.CheckState.OFF;
            }
        }
        /**
         * Created on the first call and reused after that.
         */
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ContactsFilter();
            }
            return mFilter;
        }


        /**
         * Android runs performFiltering on a worker thread and publishResults on the UI thread.
         */
        private class ContactsFilter extends Filter {
            /**
             * Keyed by userId, so a friend listed under several groups matches once. The last node
             * met for an id replaces earlier ones. The map is cleared at the start of each search.
             */
            private Map<String, Node> map = new ArrayMap<>();

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Node> filtered = new ArrayList<>();
                // An empty constraint yields an empty list, which publishResults treats as a
                // request to restore the tree rows.
                if (TextUtils.isEmpty(constraint)) {//还原
                    results.values = filtered;
                } else {
                    map.clear();
                    for (Node item : allsCache) {
                        if (!item.isRoot()) {
                            Object data = item.getData();
                            if (data instanceof Friend) {//只有好友
                                Friend friend = (Friend) data;
                                // Names are matched as typed, while the sort key is matched
                                // against the uppercased constraint: "li" is looked for as "LI".
                                if (friend.getRealName().contains(constraint + "")) {
                                    map.put(friend.getUserId(), item);
                                } else if (hasKey(constraint, friend.getSort())) {
                                    map.put(friend.getUserId(), item);
                                }
                            }
                        }
                    }
                    filtered.addAll(map.values());
                    results.values = filtered;
                }
                return results;
            }
            private boolean hasKey(CharSequence constraint, String sortKey) {
                return !TextUtils.isEmpty(sortKey) && sortKey.contains(constraint.toString().toUpperCase(Locale
                        .getDefault()));
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List<Node> temp = (List<Node>) results.values;

                // A single match is checked at once, together with its subtree and its direct
                // parent through checkNode. Several matches are only shown. An empty result,
                // whether from a blank search or no match, restores curAll.
                if (temp != null && temp.size() > 0) {
                    if (1 == temp.size()) {
                        Node node = temp.get(0);
                        node.setCheck_state(Node.CheckState.ON);
                        checkNode(node, Node.CheckState.ON);//显示叶子结点，需要其选中,父节点也跟着选中
                        temp.clear();
                        temp.add(node);
                    }
                    // The side bar letters are not redrawn for search results.
                    alls = temp;

                } else {
                    alls = curAll;
                }
                notifyDataSetChanged();
            }
        }
    }
