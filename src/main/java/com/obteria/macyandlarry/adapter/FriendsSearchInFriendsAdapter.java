/*
 * Turns a flat list of tree `Node` entries into rows for a `PinnedSectionListView`, binding each
 * row from the `FriendsZhuLiuItem` its node carries. `getView` inflates or reuses one shared row
 * layout, then branches on the item type: type 1 becomes a pinned section header with an arrow and
 * a child count, while types 0 and 2 become person or divider rows unless the node's parent
 * section is hidden. Person rows get click listeners that open a chat screen, the phone dialer or
 * a profile screen, using the node's value and phone. The row list is swapped wholesale through
 * `setPublist`, which does not refresh the view itself.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.ChatDetailActivity;
import com.obteria.macyandlarry.activity.FriendProfileActivity;
import com.obteria.macyandlarry.entity.FriendsZhuLiuItem;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.PinnedSectionListView;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 在好友列表中进行搜索
 */
public class FriendsSearchInFriendsAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Used to inflate rows and to look up the logged-in user; the click handlers start activities
     * from the clicked view's own context instead.
     */
    private Context con;
    /**
     * Row position in the list equals this list's index. `setPublist` stores the caller's list
     * itself, so later changes the caller makes to it show up here.
     */
    private List<Node> publist = new ArrayList<Node>();//全量数据

    public ArrayMap<String, Integer> indexArrayMap = new ArrayMap<String, Integer>();
    private ImageLoader imageLoader;
    /**
     * Built once per adapter with the default header drawable and passed to every avatar load.
     */
    private DisplayImageOptions headerOptions;

    public FriendsSearchInFriendsAdapter(Context con) {
        this.con = con;
        imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
    }

    /**
     * Caches the child views of one inflated row so that a recycled `convertView` can be bound
     * without calling `findViewById` again.
     */
    static class ViewHolder {
        LinearLayout infoll;
        ImageView touxing;
        ImageView jiantou;

        LinearLayout lanmull;
        TextView lanmutitle;
        TextView mingcheng;
        TextView renshu;

        TextView dianhua;
        ImageView dadianhua;
        ImageView faxiaoxi;
        TextView xian;

        TextView tishi;
        ExpandableListView expandableListView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a null `convertView` is inflated. All three types share `item_friends_tree`, so a
        // recycled row may have last shown any type, and each branch below must set the visibility
        // of every part it relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(con).inflate(R.layout.item_friends_tree, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.infoll = (LinearLayout) convertView.findViewById(R.id.infoll);
            viewHolder.touxing = (ImageView) convertView.findViewById(R.id.touxiang);

            viewHolder.lanmull = (LinearLayout) convertView.findViewById(R.id.lanmull);
            viewHolder.jiantou = (ImageView) convertView.findViewById(R.id.jiantou);
            viewHolder.lanmutitle = (TextView) convertView.findViewById(R.id.lanmutitle);
            viewHolder.mingcheng = (TextView) convertView.findViewById(R.id.renming);
            viewHolder.renshu = (TextView) convertView.findViewById(R.id.renshu);

            viewHolder.dianhua = (TextView) convertView.findViewById(R.id.dianhua);
            viewHolder.dadianhua = (ImageView) convertView.findViewById(R.id.dadianhua);
            viewHolder.faxiaoxi = (ImageView) convertView.findViewById(R.id.faxiaoxi);
            viewHolder.xian = (TextView) convertView.findViewById(R.id.xian);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The public `type` field picks the branch. Values other than 0, 1 and 2 leave the reused
        // row exactly as it was last bound.
        FriendsZhuLiuItem friendsZhuLiuItem = publist.get(position).getFriendsZhuLiuItem();
        if (friendsZhuLiuItem.type == 1) {
            showSection(viewHolder, parent, friendsZhuLiuItem, position);
        } else if (friendsZhuLiuItem.type == 2) {
            //父section隐藏了， 所有的user_count也都要进行相应的跟着隐藏起来的
            if (friendsZhuLiuItem.getNode().getParent().isHidden()) {


                // Only `infoll` is hidden, so a collapsed section still yields one row per child.
                // For example, a collapsed section with 5 children gives 5 rows that each bind to
                // an empty `infoll`.
                viewHolder.infoll.setVisibility(View.GONE);
            } else {
                showUserInfo(viewHolder, parent, friendsZhuLiuItem, position);
            }
        } else if (friendsZhuLiuItem.type == 0) {
            //父section隐藏了， 所有的user_count也都要进行相应的跟着隐藏起来的
            if (friendsZhuLiuItem.getNode().getParent().isHidden()) {
                viewHolder.infoll.setVisibility(View.GONE);
            } else {

                showUserInfo(viewHolder, parent, friendsZhuLiuItem, position);
            }
        }


        return convertView;
    }

    /**
     * Shows the header parts and hides the person parts. The arrow is `arrow_right` when the
     * section node is hidden and `arrow_down` when it is shown. `renshu` shows the child count, so
     * a section with 12 children shows 12. Any exception is logged, and the row stays as far as it
     * was bound.
     */
    private void showSection(ViewHolder viewHolder, ViewGroup parent, final FriendsZhuLiuItem finalFriendsZhuLiuItem, int position) {
        try {
            viewHolder.lanmull.setVisibility(View.VISIBLE);
            if (finalFriendsZhuLiuItem.getNode().isHidden()) {
                viewHolder.jiantou.setImageResource(R.drawable.arrow_right);
            } else {
                viewHolder.jiantou.setImageResource(R.drawable.arrow_down);
            }
            viewHolder.lanmutitle.setVisibility(View.VISIBLE);
            viewHolder.lanmull.setBackgroundColor(parent.getResources().getColor(R.color.blue_light));

            /**
             * 设置Banner的内容
             */
            viewHolder.lanmutitle.setText(finalFriendsZhuLiuItem.getNode().getText());
            viewHolder.renshu.setVisibility(View.VISIBLE);
            viewHolder.renshu.setText(StringUtil.getNotNullStr(finalFriendsZhuLiuItem.getNode().getChildren().size()));
            //下面的控件取消显示
            viewHolder.mingcheng.setVisibility(View.GONE);
            viewHolder.touxing.setVisibility(View.GONE);
            viewHolder.dadianhua.setVisibility(View.GONE);
            viewHolder.faxiaoxi.setVisibility(View.GONE);
            viewHolder.dianhua.setVisibility(View.GONE);
            viewHolder.xian.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the header parts and then binds either a divider (type 2) or a person row. Both cases
     * end by setting `mingcheng` to the item's own text in black, not to the node's text.
     */
    private void showUserInfo(ViewHolder viewHolder, ViewGroup parent, final FriendsZhuLiuItem finalFriendsZhuLiuItem, int position) {
        try {
            viewHolder.lanmull.setVisibility(View.GONE);
            viewHolder.lanmutitle.setVisibility(View.GONE);
            viewHolder.renshu.setVisibility(View.GONE);

            viewHolder.infoll.setVisibility(View.VISIBLE);

            //判断是否是师生分隔线
            if (finalFriendsZhuLiuItem.getType() == 2) {
                viewHolder.touxing.setVisibility(View.GONE);
                viewHolder.dianhua.setVisibility(View.GONE);
                viewHolder.dadianhua.setVisibility(View.GONE);
                viewHolder.faxiaoxi.setVisibility(View.GONE);
                viewHolder.xian.setHeight(0);
                viewHolder.xian.setVisibility(View.GONE);
                viewHolder.mingcheng.setBackgroundColor(parent.getResources().getColor(com.valrivel.common.R.color.bg_gray));

            } else {

                // Any exception in this block is caught without logging, and binding still
                // continues with the name below.
                try {
                    //判断是否当前的用户
                    if (ProcessUtil.getUser(con).getUserId().equals(finalFriendsZhuLiuItem.getNode().getValue())) {
                        viewHolder.faxiaoxi.setVisibility(View.GONE);
                        viewHolder.dadianhua.setVisibility(View.GONE);

                        if (StringUtil.getNotNullStr(finalFriendsZhuLiuItem.getNode().getDianhua()).equals("")) {
                            viewHolder.dianhua.setVisibility(View.GONE);
                        } else {
                            viewHolder.dianhua.setText(finalFriendsZhuLiuItem.getNode().getDianhua());
                        }

                    } else {
                        viewHolder.faxiaoxi.setVisibility(View.VISIBLE);
                        // Only a viewer whose role matches the teacher role sees the call button
                        // and the number. INVISIBLE keeps the button's space in the layout, while
                        // GONE collapses `dianhua`.
                        if (ProcessUtil.getUser(con).getType().equals(Init.getInstance().getRoleTeacher())) {
                            //设置电话
                            if (StringUtil.getNotNullStr(finalFriendsZhuLiuItem.getNode().getDianhua()).equals("")) {
                                viewHolder.dadianhua.setVisibility(View.INVISIBLE);
                                viewHolder.dianhua.setVisibility(View.GONE);
                            } else {
                                viewHolder.dadianhua.setVisibility(View.VISIBLE);
                                //老师
                                viewHolder.dianhua.setVisibility(View.VISIBLE);
                                viewHolder.dianhua.setText(finalFriendsZhuLiuItem.getNode().getDianhua());
                            }
                        } else {
                            //学生
                            viewHolder.dadianhua.setVisibility(View.INVISIBLE);
                            viewHolder.dianhua.setVisibility(View.GONE);
                        }
                    }

                    viewHolder.touxing.setVisibility(View.VISIBLE);

                    // A valid URL is loaded asynchronously with `headerOptions`. Otherwise the
                    // default drawable is set directly, which also replaces an avatar left on a
                    // recycled row.
                    if (PictureUtil.isValidPicUrl(finalFriendsZhuLiuItem.getNode().getIcon())) {
                        imageLoader.displayImage(finalFriendsZhuLiuItem.getNode().getIcon(), viewHolder.touxing, headerOptions);
                    } else {
                        viewHolder.touxing.setImageResource(R.drawable.f_default_header);
                    }

                    //每个都添加横线
                    viewHolder.xian.setVisibility(View.VISIBLE);

                    // Listeners are set again on every bind, so a recycled row's buttons act on
                    // the item it now shows.
                    UserInfoClickEvn(viewHolder, finalFriendsZhuLiuItem);

                } catch (Exception e) {
                }


            }

            viewHolder.mingcheng.setTextColor(parent.getResources().getColor(R.color.black));
            viewHolder.mingcheng.setText(finalFriendsZhuLiuItem.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets four listeners that capture the bound item. The message button opens
     * `ChatDetailActivity` with `receiver_id`, and the call button opens the dialer. The name and
     * the avatar both open the profile screen.
     */
    private void UserInfoClickEvn(ViewHolder viewHolder, final FriendsZhuLiuItem finalFriendsZhuLiuItem) {
        try {
            viewHolder.faxiaoxi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(v.getContext(), ChatDetailActivity.class);
                        intent.putExtra("receiver_id", finalFriendsZhuLiuItem.getNode().getValue());
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            viewHolder.dadianhua.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_DIAL only fills in the dialer, so no call permission is needed. A
                        // phone of 12345 gives the URI "tel:12345", and a null phone gives
                        // "tel:null".
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"
                                + finalFriendsZhuLiuItem.getNode().getDianhua()));
                        v.getContext().startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            viewHolder.mingcheng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showFriendDetail(finalFriendsZhuLiuItem, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            viewHolder.touxing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showFriendDetail(finalFriendsZhuLiuItem, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        } catch (Exception e1) {

        }
    }

    /**
     * Opens `FriendProfileActivity` with `person_id` set to the node value, started from the
     * clicked view's context.
     */
    private void showFriendDetail(FriendsZhuLiuItem finalFriendsZhuLiuItem, View v) {
        try {
            Intent intent = new Intent(v.getContext(), FriendProfileActivity.class);
            intent.putExtra("person_id", finalFriendsZhuLiuItem.getNode().getValue());
            v.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches the three type values 0, 1 and 2. ListView requires `getItemViewType` to stay within
     * 0 to 2, or recycling fails.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same `type` field that `getView` branches on, so rows are recycled only
        // among rows of the same kind.
        return publist.get(position).getFriendsZhuLiuItem().type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only type 1 section headers stick to the top while the list scrolls.
        return viewType == 1;
    }

    @Override
    public int getCount() {
        return publist.size();
    }

    @Override
    public Object getItem(int position) {
        return publist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<Node> getPublist() {
        return publist;
    }

    /**
     * Only the reference is replaced; the caller must call `notifyDataSetChanged` to redraw.
     */
    public void setPublist(List<Node> lv) {
        this.publist = lv;
    }


}
