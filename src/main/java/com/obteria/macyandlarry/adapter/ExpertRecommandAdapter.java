/*
 * Lists recommendation messages, with one outer row per Message. Each row splits its message into
 * one clone per detail entry and shows the clones in a nested ListView, whose height is expanded
 * to fit all its children. Clicks on a nested item report the clicked clone to the listener, while
 * long clicks report the whole outer message. The row's date is reformatted from the message's
 * creation time.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.adapter.listener.AdapterListenerImpl;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.Utility;
import com.valrivel.common.adapter.BaseListAdapter;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class ExpertRecommandAdapter extends BaseListAdapter<Message> {

    private android.content.Context pcontext;
    private LayoutInflater mInflater;
    private AdapterListenerImpl mClickListener;

    public ExpertRecommandAdapter(Context context, List<Message> msglist, AdapterListenerImpl mOnClickListener) {
        super(context, msglist);
        pcontext = context;
        mInflater = LayoutInflater.from(context);
        mClickListener = mOnClickListener;

    }

    /**
     * Replaced on every bind, so it ends up holding the nested adapter of whichever row was bound
     * last.
     */
    public XiTongTuiJianItemAdapter itemadapter;

    public View bindView(int position, View view, ViewGroup paramViewGroup) {
        final Message msg = (Message) getItem(position);
        ViewHolder orderHolder;
        if (null == view) {
            // The row is inflated without a parent, so layout params from the row's root are not
            // applied against the list.
            view = mInflater.inflate(R.layout.act_xitongtuijian_list, null);

            orderHolder = new ViewHolder();
            orderHolder.time = (TextView) view.findViewById(R.id.time);
            orderHolder.listview = (ListView) view.findViewById(R.id.xitongtuijian_list_item_view);

        } else {
            orderHolder = (ViewHolder) view.getTag();
        }
        // A new nested adapter is created on each bind, including for recycled rows.
        itemadapter = new XiTongTuiJianItemAdapter(pcontext);
        Group<Message> xttjitemgroup = new Group<Message>();
        parseDetail(msg, xttjitemgroup);
        try {
            itemadapter.setGroup(xttjitemgroup);
            orderHolder.listview.setAdapter(itemadapter);
            // Forces the nested ListView to the full height of its children so the outer list can
            // scroll it as a whole.
            Utility.setListViewHeightBasedOnChildren(orderHolder.listview);
            final ListView tempLv = orderHolder.listview;
            orderHolder.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked item is one of the per-detail clones built by parseDetail.
                    Message item = (Message) tempLv.getItemAtPosition(position);
                    if (null != mClickListener) {

                        mClickListener.subjectClickEvn(item);
                    }
                }
            });


            orderHolder.listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (null != mClickListener) {
                        // Reports the outer message rather than the detail that was pressed.
                        mClickListener.subjectLongClickEvn(msg);
                    }

                    // Consumed: the delete question is asked, and no item click follows.
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }

        // The holder is attached here after every bind; on a fresh inflate this is the first time
        // it is tagged.
        view.setTag(orderHolder);


        // The creation time is parsed with the pattern "yyyy-MM-dd HH:mm" and shown as a
        // year-month-day date in Chinese form.
        orderHolder.time.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(msg.getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日"));

        return view;
    }

    /**
     * Adds one clone per parsed detail, each carrying only its own detail. For example, three
     * details give three messages in the group; a clone that fails is skipped, so the group can
     * come out shorter.
     */
    private void parseDetail(Message msg, Group<Message> xttjitemgroup) {
        List<Message.Detail> details = msg.parseDetailList();
        for (int i = 0; i < details.size(); i++) {
            Message newMsg = null;
            try {
                newMsg = (Message) msg.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (null != newMsg) {
                newMsg.setDetail(details.get(i));
                xttjitemgroup.add(newMsg);
            }
        }

    }

    static class ViewHolder {
        TextView convertView;
        TextView subject;
        ImageView subjectpicture;
        ImageView picture;
        TextView time;
        ListView listview;

    }

}
