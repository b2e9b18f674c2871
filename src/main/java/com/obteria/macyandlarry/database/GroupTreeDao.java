/*
 * Builds the Node tree behind the contact list, either as a group hierarchy with member lists or
 * as a flat search result. getData and getGroupData return the cached tree when there is one, and
 * otherwise build it from the database starting at the current user's school. Groups whose
 * class_id is "-1" are virtual: they expand into subgroups looked up by their grade id, while
 * other groups receive their members. Every node also carries a FriendsZhuLiuItem whose type marks
 * it as a group (1), a letter header (2) or a person (0), together with click-path and
 * section-position values used for navigation.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.FriendsZhuLiuItem;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Builds the contact tree: groups from GroupDao with their members, plus a header node wherever
 * the first letter of the sort key changes. There is a single shared instance, and a built tree
 * can be kept in the application's global map under catcheKey.
 */
public class GroupTreeDao {
    /**
     * A single eagerly created instance is shared. Its synchronized methods serialise tree builds
     * and searches on that one object.
     */
    private static GroupTreeDao groupTreeDao = new GroupTreeDao();
    private String catcheKey = "grouptreekey";

    public static GroupTreeDao getInstance() {
        return groupTreeDao;
    }

    /**
     * Reverses the order of the separator-delimited parts of groupName, then returns the id of the
     * first group whose name occurs anywhere in the reversed text. It returns "-1" when nothing
     * matches or when an error occurs.
     */
    public String getGroupIdByGroupName(Context context, String groupName) {
        String groupId = "-1";
        try {
            Group<FriendGroup> gfg = new GroupDao().readFriends(context);
            // split treats the separator as a regular expression.
            String[] groupNameArray = groupName.split(Init.slipsign5Leval);
            String pGroupName = "";
            for (int i = groupNameArray.length; i > 0; i--) {
                if (i >= 0) {
                    // For the parts A and B, this builds "B" + separator + "A" + separator.
                    pGroupName += groupNameArray[i - 1] + Init.slipsign5Leval;//倒序
                }
            }
            if (pGroupName.length() > 0) {
                // Removes one trailing character, which is the final separator when that separator
                // is a single character.
                pGroupName = pGroupName.substring(0, pGroupName.length() - 1);
            }
            for (FriendGroup fg : gfg) {
                // This is a substring test on the reversed text, so the group order returned by
                // readFriends decides which match wins.
                if (pGroupName.indexOf(fg.getGroupName()) != -1) {
                    groupId = fg.getGroupId();
                    break;
                } else {
                    LogUtil.i("sogood:" + fg.getGroupName());
                }
            }
        } catch (Exception e) {

        }
        return groupId;
    }

    /**
     * Returns true only for "3", "6" or "7". Every other value, including "-100", gives false.
     */
    private boolean isSelectChecked(String messagetype) {
        boolean reb = false;
        if (messagetype.equals("3") || messagetype.equals("6") || messagetype.equals("7")) {
            reb = true;
        } else if (messagetype.equals("-100")) {
            reb = false;
        }
        return reb;

    }

    /**
     * 优先从缓存读取组织架构，否则从数据库加载
     */
    public synchronized Node getData(Context context, String type) {
        Node renode = null;
        try {
            // A tree built from the database is not stored in the cache here. Callers must use
            // saveGrouptreeDataToCache for later calls to hit the cache.
            Node node = getGrouptreeDataFromCache(context);
            if (node != null) {
                renode = node;
            } else {
                renode = getAllGroupNodeFromDB(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return renode;
    }


    /**
     * Returns a flat root node with id "-1" that holds the matching friends and letter headers, in
     * the order FriendDao returns them. If an exception occurs, the root is returned with whatever
     * was added before the failure.
     */
    public synchronized Node searchFriend(Context context, String key, String friendType) {
        Node n1 = new Node("-1", "-1");
        try {
            String wherestr = " where 1=1 ";
            // The key is upper-cased and matched against both the real name and the sort key. An
            // empty key leaves only the exclusion of the current user.
            if (key.length() > 0) {
                String escapedKey = key.toUpperCase().replace("'", "''");
                wherestr += " and (real_name like '%" + escapedKey + "%' or sort like '%" + escapedKey + "%')";
            }
            // The logged-in user is always left out of the results.
            wherestr += " and f_id!='" + ProcessUtil.getUser(context).getUserId() + "'";
            FriendDao fd = new FriendDao();
            Group<Friend> frientdList = fd.findFriendsByWhere(context, wherestr);
            String lastkeyindex = "";
            for (int j = 0; j < frientdList.size(); j++) {
                String curkeyindex = "";
                Friend friend = frientdList.get(j);
                if (friend.getSort() == null) {
                    curkeyindex = "";
                } else {
                    curkeyindex = keyLetter(friend.getSort());
                }
                // A header is added each time the sort key's first letter differs from the previous
                // friend's. Headers are unique only if the friends come back ordered by sort.
                // lastkeyindex starts as "", so leading friends whose sort is null or empty get no
                // header.
                if (!curkeyindex.equals(lastkeyindex)) {
                    FriendsZhuLiuItem item = new FriendsZhuLiuItem();
                    item.setType(2);
                    item.setText(curkeyindex);
                    Node n3 = new Node(curkeyindex, curkeyindex);//排序
                    n3.setParent(n1);
                    n3.setDianhua(friend.getMobile());
                    n3.setIskeyindex(true);
                    n3.setHidden(true);
                    item.setNode(n3);
                    // The header takes the same section position j as the friend that follows it.
                    item.setSectionPosition(j);
                    n3.setFriendsZhuLiuItem(item);
                    n1.add(n3);
                }
                friend.getSort();
                Node n3;
                if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
                    n3 = new Node(friend.getRealName(), friend.getUserId());
                    n3.setDianhua(friend.getMobile());
                    n3.setClass(false);
                } else {//非教师角色
                    n3 = new Node(friend.getRealName(), friend.getUserId());
                    n3.setDianhua(friend.getMobile());
                    n3.setClass(false);
                }
                // The icon is the interface base URL followed by the friend's stored header image
                // path.
                n3.setIcon(Init.getInstance().getJIEKOU_BASE_URL() + friend.getHeader_image_url());
                n3.setParent(n1);
                n3.setSortKey(friend.getSort());
                FriendsZhuLiuItem item = new FriendsZhuLiuItem();
                item.setType(0);
                item.setText(n3.getText());
                n3.setHidden(true);
                item.setNode(n3);
                item.setSectionPosition(j);
                n3.setFriendsZhuLiuItem(item);
                n1.add(n3);
                lastkeyindex = curkeyindex;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return n1;
    }

    /**
     * The header label and letter-index key: the sort key's first letter ("" for an empty key).
     */
    private static String keyLetter(String sort) {
        // For example, a sort key of "ZHANGSAN" gives "Z". A null key throws here.
        return sort.length() > 0 ? sort.substring(0, 1) : "";
    }

    private FriendGroup MakeTeacher(Context context) {
        FriendGroup allTeacher = new FriendGroup();
        // This placeholder group uses "-2" for both its group id and its id.
        allTeacher.setGroupId("-2");
        allTeacher.setId("-2");
        allTeacher.setHeaderImageUrl("default");
        allTeacher.setUserType(Init.getInstance().getRoleTeacher());
        allTeacher.setGroupName("管理组");
        return allTeacher;
    }

    /**
     * 将组织架构数据保存到全局缓存
     */
    public void saveGrouptreeDataToCache(Context context, Node node) {
        Map<String, Object> globData = UxinApplication.getGlobData();
        // The node itself is stored, so later changes to this tree are also visible through the
        // cache.
        globData.put(catcheKey, node);

    }

    public void clearGrouptreeDataCache() {
        Map<String, Object> globData = UxinApplication.getGlobData();
        // After removal, the next getData or getGroupData call rebuilds the tree from the
        // database.
        globData.remove(catcheKey);
    }

    public Node getGrouptreeDataFromCache(Context context) {
        Node node = null;
        try {
            Map<String, Object> globData = UxinApplication.getGlobData();
            // The map itself may be null, in which case the result is null as well.
            if (globData != null && globData.get(catcheKey) != null) {
                node = (Node) globData.get(catcheKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return node;
    }

    /**
     * 获取从上至下所有节点数据
     */
    private Node getAllGroupNodeFromDB(Context context) {
        // The root is a virtual "title" node with id "0", and its top-level groups are looked up
        // by the user's school id. If the build throws, the bare root keeps any children that were
        // already attached.
        Node root = null;
        try {
            root = new Node("title", "0");
            root.setIcon("title");
            root.setIs_virtual(true);
            GroupDao gd = new GroupDao();
            String school_id = ProcessUtil.getUser(context).getSchool_id();
            root = getAllNodeData2(context, gd, root, school_id, true, 0, "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /*递归获取数据*/
    private Node getAllNodeData(Context context, GroupDao dao, Node parentNode, String school_id, boolean isVirsual, int parent_pos, String parent_pos_str) {
        if (isVirsual) {
            List<FriendGroup> glist = dao.getGroupBySchoolId(context, school_id);
            parentNode.setRenShu(glist.size());
            for (int i = 0; i < glist.size(); i++) {
                FriendGroup fg = glist.get(i);
                Node gn = new Node(fg.getGroupName(), fg.getGroupId());
                gn.setClass(true);
                gn.setGradeid(fg.getGrade_id());
                gn.setType(fg.getUserType());
                gn.setData(fg);
                gn.setLabel(fg.getGroupName());
                gn.setIcon(fg.getHeaderImageUrl());
                gn.setParent(parentNode);
                gn.setClickPos(parent_pos_str + "-" + String.valueOf(i));
                gn.setSectionPosition(parent_pos + i);
                gn.setIs_virtual("-1".equals(fg.getClass_id()));
                FriendsZhuLiuItem section = new FriendsZhuLiuItem();
                section.setType(1);
                section.setText(gn.getText());
                section.setNode(gn);
                section.getNode().setHidden(true);
                section.setSectionPosition(parent_pos + i);
                gn.setFriendsZhuLiuItem(section);
                gn = getAllNodeData(context, dao, gn, fg.getGrade_id(), gn.isIs_virtual(), parent_pos + i, parent_pos_str + i);
                parentNode.add(gn);
            }
        } else {
            parentNode = addNormalList(context, parentNode, parent_pos, parent_pos_str);
        }
        return parentNode;
    }

    /**
     * One pending group in the breadth-first build. It holds the group's node, its position
     * offset, its click-path prefix, and the group record whose grade id names its subgroups.
     */
    class CycleNode {
        Node parentNode;
        int parentPos;
        String parentPosStr;
        FriendGroup cdata;

        public CycleNode(Node node, int pos, String posStr, FriendGroup data) {
            this.parentNode = node;
            this.parentPos = pos;
            this.parentPosStr = posStr;
            this.cdata = data;
        }
    }

    /*非递归*/
    private Node getAllNodeData2(Context context, GroupDao dao, Node parentNode, String school_id, boolean isVirsual, int parent_pos, String parent_pos_str) {
        Queue<CycleNode> queue = new LinkedList<>();
        LogUtil.i("start load contract data...");
        long startTime = System.currentTimeMillis();
        if (isVirsual) {
            List<FriendGroup> glist = dao.getGroupBySchoolId(context, school_id);
            parentNode.setRenShu(glist.size());
            for (int i = 0; i < glist.size(); i++) {
                FriendGroup fg = glist.get(i);
                Node gn = createGroupNode(fg, parentNode, parent_pos, parent_pos_str, i);
                parentNode.add(gn);
                queue.add(new CycleNode(gn, parent_pos + i, parent_pos_str + "-" + i, fg));
            }
        } else {
            parentNode = addNormalList(context, parentNode, parent_pos, parent_pos_str);
        }
        while (!queue.isEmpty()) {
            CycleNode node = queue.poll();
            // isIs_virtual was set in createGroupNode from class_id "-1". The group's grade id is
            // passed where a school id is expected in order to fetch its subgroups.
            if (node.parentNode.isIs_virtual()) {
                List<FriendGroup> glist = dao.getGroupBySchoolId(context, node.cdata.getGrade_id());
                node.parentNode.setRenShu(glist.size());
                for (int i = 0; i < glist.size(); i++) {
                    FriendGroup fg = glist.get(i);
                    Node gn = createGroupNode(fg, node.parentNode, node.parentPos, node.parentPosStr, i);
                    node.parentNode.add(gn);
                    queue.add(new CycleNode(gn, node.parentPos + i, node.parentPosStr + "-" + i, fg));
                }
            } else {
                addNormalList(context, node.parentNode, node.parentPos, node.parentPosStr);
            }
        }
        long endTime = System.currentTimeMillis();
        // Integer division reports whole seconds, so 1999 ms is logged as 1s.
        LogUtil.i("end load contract data: " + (endTime - startTime) / 1000 + "s");
        return parentNode;
    }

    /**
     * Creates the node for child i of a group. It is marked as a class and hidden, stores the
     * FriendGroup as its data, and gets a type 1 section item.
     */
    private Node createGroupNode(FriendGroup fg, Node parentNode, int parent_pos, String parent_pos_str, int i) {
        Node gn = new Node(fg.getGroupName(), fg.getGroupId());
        gn.setClass(true);
        gn.setGradeid(fg.getGrade_id());
        gn.setType(fg.getUserType());
        gn.setData(fg);
        gn.setLabel(fg.getGroupName());
        gn.setIcon(fg.getHeaderImageUrl());
        gn.setParent(parentNode);
        gn.setClickPos(parent_pos_str + "-" + String.valueOf(i));
        gn.setSectionPosition(parent_pos + i);
        gn.setIs_virtual("-1".equals(fg.getClass_id()));
        FriendsZhuLiuItem section = new FriendsZhuLiuItem();
        section.setType(1);
        section.setText(gn.getText());
        section.setNode(gn);
        // section.getNode() is gn itself, so this hides the group node.
        section.getNode().setHidden(true);
        section.setSectionPosition(parent_pos + i);
        gn.setFriendsZhuLiuItem(section);
        return gn;
    }

    /**
     * Adds the members of the group whose id is n.getValue(), each preceded by a header when the
     * first letter of the sort key changes. Every friend needs a non-null sort.
     */
    private Node addNormalList(Context context, Node parentNode, int parent_pos, String parent_pos_str) {
        Node n = parentNode;
        FriendDao fd = new FriendDao();
        Group<Friend> frientdList = fd.readFriendsByGroupId(context, n.getValue());
        int friendSize = frientdList.size();
        n.setRenShu(friendSize);
        String baseUrl = Init.getInstance().getJIEKOU_BASE_URL();
        String lastkeyindex = "";
        for (int j = 0; j < friendSize; j++) {
            Friend friend = frientdList.get(j);
            // Headers only stay unique if readFriendsByGroupId returns members ordered by sort
            // key. Because lastkeyindex starts as "", a leading member with an empty key gets no
            // header.
            String curkeyindex = keyLetter(friend.getSort());
            if (!curkeyindex.equals(lastkeyindex)) {
                FriendsZhuLiuItem item = new FriendsZhuLiuItem();
                item.setType(2);
                item.setText(curkeyindex);
                Node n3 = new Node(curkeyindex, curkeyindex);//排序
                n3.setData(curkeyindex);
                n3.setParent(n);
                n3.setDianhua(friend.getMobile());
                n3.setIskeyindex(true);
                n3.setHidden(true);
                item.setNode(n3);
                // The header and the member that follows it share the section position parent_pos
                // + j.
                item.setSectionPosition(parent_pos + j);
                n3.setFriendsZhuLiuItem(item);
                n.add(n3);
            }
            friend.getSort();
            Node n3;
            n3 = new Node(friend.getRealName(), friend.getUserId());
            n3.setData(friend);
            n3.setDianhua(friend.getMobile());
            n3.setPost(friend.getPost());
            n3.setClass(false);
            n3.setIcon(baseUrl + friend.getHeader_image_url());
            n3.setParent(n);
            n3.setSortKey(friend.getSort());
            // The member's click path extends the group's path, so member 3 of group "0-2" gets
            // "0-2-3".
            n3.setClickPos(parent_pos_str + "-" + String.valueOf(j));
            n3.setSectionPosition(parent_pos + j);
            n.add(n3);
            FriendsZhuLiuItem item = new FriendsZhuLiuItem();
            item.setType(0);
            item.setText(n3.getText());
            n3.setHidden(true);
            item.setNode(n3);
            item.setSectionPosition(parent_pos + j);
            n3.setFriendsZhuLiuItem(item);
            lastkeyindex = curkeyindex;
        }
        return n;
    }

    /**
     * showType is not read. On a cache hit, the tree is rebuilt as new group nodes above the
     * cached member lists rather than returned as it is.
     */
    public Node getGroupData(Context context, int showType) {
        Node node = getGrouptreeDataFromCache(context);
        if (node == null) {
            node = getAllGroupNodeFromDB(context);
        } else {
            node = genNode(context, node);
        }
        return node;
    }

    private Node genNode(Context context, Node node) {
        Node root = new Node("title", "0");
        root.setIcon("title");
        root.setIs_virtual(true);
        return getLeafNode(root, node);
    }

    /**
     * Copies every child of dataNode as a hidden class node under parentNode. Virtual children are
     * copied recursively, while the others are given the original node's children through
     * setChildren. Those member nodes keep the parent they were created with.
     */
    private Node getLeafNode(Node parentNode, Node dataNode) {
        if (dataNode != null && dataNode.getChildren() != null) {
            for (Node n : dataNode.getChildren()) {
                Node n1 = new Node(n.getText(), n.getValue());
                n1.setClass(true);
                n1.setData(n.getData());
                n1.setLabel(n.getLabel());
                n1.setRenShu(n.getRenShu());
                n1.setType(n.getType());
                n1.setIcon(n.getIcon());
                n1.setParent(parentNode);
                n1.setIs_virtual(n.isIs_virtual());
                n1.setHidden(true);
                n1.setClickPos(n.getClickPos());
                n1.setSectionPosition(n.getSectionPosition());
                FriendsZhuLiuItem section = new FriendsZhuLiuItem();
                section.setType(1);
                section.setText(n1.getText());
                section.setNode(n1);
                section.getNode().setHidden(true);
                n1.setFriendsZhuLiuItem(section);
                if (n1.isIs_virtual()) {
                    n1 = getLeafNode(n1, n);
                } else {
                    n1.setChildren(n.getChildren());
                }
                parentNode.add(n1);
            }
        }
        return parentNode;
    }

}
