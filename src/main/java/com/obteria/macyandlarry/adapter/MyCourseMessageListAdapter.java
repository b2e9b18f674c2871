/*
 * Renders course messages as list rows, where each message's content is a string holding a JSON
 * array of entries. getView parses that array and picks a layout: one entry fills a single row
 * with title, tip, date range and picture, and two or more fill a row of up to four stacked
 * picture-and-title blocks. Tapping a row or block opens CourseDetailWebActivity with the matching
 * entry's JSON text. Long-pressing asks for confirmation, deletes the message through MessageDao
 * and then asks the RefreshListener to reload. Every row is inflated anew on each call, and the
 * passed-in convertView is never reused.
 */
package com.obteria.macyandlarry.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.activity.course.CourseDetailWebActivity;
import com.obteria.macyandlarry.activity.course.RefreshListener;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.ReCourseMessage;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavik.eduxin.liaoning.R;

import io.vov.vitamio.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseMessageListAdapter extends BaseAdapter {
    /**
     * Backing list for getCount, getItem and all row building. setListdate swaps in the caller's
     * list object, and getListdate hands out the same list, so changes made through either show
     * only after notifyDataSetChanged.
     */
    private List<ReCourseMessage> listdate = new ArrayList<ReCourseMessage>();
    private Context mCtx;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;// 图片下载器
    private DisplayImageOptions headerOptions;
    private MessageDao messageDao = null;
    /**
     * May stay null; the delete handler checks it before calling refresh.
     */
    private RefreshListener mListener;

    public MyCourseMessageListAdapter(Context mCtx) {
        this.mCtx = mCtx;
        mInflater = (LayoutInflater) this.mCtx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.bg_zhibo);
        // Used only by the delete confirmation in AddLongClickEvn.
        messageDao = new MessageDao();
    }

    public void setRefreshListener(RefreshListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return listdate.size();
    }

    @Override
    public Object getItem(int position) {
        return listdate.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are added or removed.
        return position;
    }

    public List<ReCourseMessage> getListdate() {
        return listdate;
    }

    public void setListdate(List<ReCourseMessage> listdate) {
        this.listdate = listdate;
    }

    /**
     * More than one element goes to moreView and everything else to singleView. If the content
     * fails to parse, singleView still returns a freshly inflated, unfilled row.
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        try {
            ReCourseMessage item = (ReCourseMessage) getItem(position);
            // A content string such as an array of three objects has length 3 and goes to
            // moreView; a one-object or empty array goes to singleView.
            JSONArray jarray = new JSONArray(item.getContent());
            if (jarray.length() > 1) {
                contentView = moreView(position, contentView, parent);
            } else {
                contentView = singleView(position, contentView, parent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            contentView = singleView(position, contentView, parent);
        }
        return contentView;
    }

    /**
     * Set as the row's tag, but getView never reads it back, because singleView inflates a new row
     * on every call.
     */
    static class SingleViewHolder {
        LinearLayout whole;
        TextView time, title, endtime, more, desc;
        ImageView logo;
    }

    private View singleView(int position, View contentView, ViewGroup parent) {
        try {
            // Passing parent with attachToRoot false keeps the row's layout params from the parent
            // without adding it yet.
            contentView = mInflater.inflate(R.layout.item_schoolno_single, parent, false);
            SingleViewHolder viewHolder = new SingleViewHolder();
            viewHolder.whole = (LinearLayout) contentView.findViewById(R.id.ll_whole);
            viewHolder.time = (TextView) contentView.findViewById(R.id.tv_time);
            viewHolder.title = (TextView) contentView.findViewById(R.id.tv_title);
            viewHolder.endtime = (TextView) contentView.findViewById(R.id.tv_endtime);
            viewHolder.logo = (ImageView) contentView.findViewById(R.id.iv_logo);
            viewHolder.desc = (TextView) contentView.findViewById(R.id.tv_desc);
            viewHolder.more = (TextView) contentView.findViewById(R.id.tv_more);
            contentView.setTag(viewHolder);
            ReCourseMessage item = (ReCourseMessage) getItem(position);
            JSONArray jarray = new JSONArray(item.getContent());
            viewHolder.time.setText(getSimpleTime(item.getCreateTime()));
            // Only an exactly one-entry array fills the texts and picture; an empty array leaves a
            // row showing just the time, with click and long-press handlers still attached.
            if (jarray.length() == 1) {
                JSONObject jo = jarray.getJSONObject(0);
                // Each entry's "content" is itself a JSON string; getTitle pulls "title" and
                // "titletip" out of it, or shows the raw string if it does not qualify.
                String tjo = jo.getString("content");
                viewHolder.title.setText(getTitle(tjo, "title"));
                viewHolder.desc.setText(getTitle(tjo, "titletip"));
                if (jo.has("end")) {
                    viewHolder.endtime.setVisibility(View.VISIBLE);
                    // "start" is read whenever "end" is present, and both are parsed as long
                    // values and shown as two yyyy-MM-dd dates joined by 至.
                    long starttime = Long.valueOf(jo.getString("start"));
                    long endtime = Long.valueOf(jo.getString("end"));
                    viewHolder.endtime.setText(StringUtil.getFormatedDateTime("yyyy-MM-dd",
                            starttime) + "至"
                            + StringUtil.getFormatedDateTime("yyyy-MM-dd", endtime));
                } else {
                    viewHolder.endtime.setVisibility(View.GONE);
                }
                String picUrl = jo.getString("page");
                // An invalid URL hides the logo instead of loading a placeholder.
                if (PictureUtil.isValidPicUrl(picUrl)) {
                    imageLoader.displayImage(picUrl, viewHolder.logo, headerOptions);
                } else {
                    viewHolder.logo.setVisibility(View.GONE);
                }
            }
            // Both the "more" label and the whole row open entry 0, because addClickListener maps
            // ll_whole and tv_more to index 0.
            addClickListener(viewHolder.more, item);
            addClickListener(viewHolder.whole, item);
            AddLongClickEvn(viewHolder.whole, item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentView;
    }

    /**
     * Holds one slot per visible block; the layout has room for four entries (indices 0 to 3).
     */
    static class ViewHolder {
        TextView tuwen_title, tuwen_title1, tuwen_title2, tuwen_title3, time, wenben_title,
                tuwenll1line, tuwenll2line;
        ImageView tuwen_pic, tuwen_pic1, tuwen_pic2, tuwen_pic3;
        LinearLayout tuwenrl, wenbenrl, tuwenll0, tuwenll1, tuwenll2, tuwenll3;
    }

    private View moreView(int position, View contentView, ViewGroup parent) {
        try {
            // Inflated with no parent, so the root view's layout params from XML are not applied.
            contentView = mInflater.inflate(R.layout.item_school_no_message, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tuwenrl = (LinearLayout) contentView.findViewById(R.id.tuwenrl);
            viewHolder.wenbenrl = (LinearLayout) contentView.findViewById(R.id.wenbenrl);
            viewHolder.tuwenll0 = (LinearLayout) contentView.findViewById(R.id.tuwenll0);
            viewHolder.tuwenll1 = (LinearLayout) contentView.findViewById(R.id.tuwenll1);
            viewHolder.tuwenll2 = (LinearLayout) contentView.findViewById(R.id.tuwenll2);
            viewHolder.tuwenll3 = (LinearLayout) contentView.findViewById(R.id.tuwenll3);
            viewHolder.tuwenll2line = (TextView) contentView.findViewById(R.id.tuwenll2line);
            viewHolder.time = (TextView) contentView.findViewById(R.id.time);
            viewHolder.wenben_title = (TextView) contentView.findViewById(R.id.wenben_title);
            viewHolder.tuwen_pic = (ImageView) contentView.findViewById(R.id.tuwen_pic);
            viewHolder.tuwen_title = (TextView) contentView.findViewById(R.id.tuwen_title);
            viewHolder.tuwen_title1 = (TextView) contentView.findViewById(R.id.tuwen_title1);
            viewHolder.tuwen_pic1 = (ImageView) contentView.findViewById(R.id.tuwen_pic1);
            viewHolder.tuwen_title2 = (TextView) contentView.findViewById(R.id.tuwen_title2);
            viewHolder.tuwen_pic2 = (ImageView) contentView.findViewById(R.id.tuwen_pic2);
            viewHolder.tuwen_title3 = (TextView) contentView.findViewById(R.id.tuwen_title3);
            viewHolder.tuwen_pic3 = (ImageView) contentView.findViewById(R.id.tuwen_pic3);
            viewHolder.tuwenll1line = (TextView) contentView.findViewById(R.id.tuwenll1line);
            viewHolder.tuwenll2line = (TextView) contentView.findViewById(R.id.tuwenll2line);
            contentView.setTag(viewHolder);
            ReCourseMessage item = (ReCourseMessage) getItem(position);
            JSONArray jarray = new JSONArray(item.getContent());
            // Entries past index 3 match no branch and are not shown, but "page" is still read for
            // them. A missing "page" throws, and the catch below leaves the remaining blocks
            // unfilled.
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jo = jarray.getJSONObject(i);
                viewHolder.time.setText(getSimpleTime(item.getCreateTime()));
                viewHolder.tuwenrl.setVisibility(View.VISIBLE);
                viewHolder.wenbenrl.setVisibility(View.GONE);
                // The picture URL comes from the entry's "page" field and is checked by
                // PictureUtil before loading.
                String picUrl = jo.getString("page");
                if (i == 0) {
                    viewHolder.tuwenll0.setVisibility(View.VISIBLE);
                    viewHolder.tuwen_title.setText(getTitle(jo.getString("content"), "title"));
                    if (PictureUtil.isValidPicUrl(picUrl)) {
                        imageLoader.displayImage(picUrl, viewHolder.tuwen_pic, headerOptions);
                    } else {
                        viewHolder.tuwen_pic.setVisibility(View.GONE);
                    }
                    // 隐藏下横线1，2
                    viewHolder.tuwenll1line.setVisibility(View.GONE);
                    viewHolder.tuwenll2line.setVisibility(View.GONE);
                } else if (i == 1) {
                    viewHolder.tuwenll1.setVisibility(View.VISIBLE);
                    viewHolder.tuwen_title1.setText(getTitle(jo.getString("content"), "title"));
                    if (PictureUtil.isValidPicUrl(picUrl)) {
                        imageLoader.displayImage(picUrl, viewHolder.tuwen_pic1, headerOptions);
                    } else {
                        viewHolder.tuwen_pic1.setVisibility(View.GONE);
                    }
                } else if (i == 2) {
                    viewHolder.tuwenll2.setVisibility(View.VISIBLE);
                    // The separator line above a block is shown only when that block exists, so
                    // two entries show no lines, three show one and four show both.
                    viewHolder.tuwenll1line.setVisibility(View.VISIBLE);
                    viewHolder.tuwen_title2.setText(getTitle(jo.getString("content"), "title"));
                    if (PictureUtil.isValidPicUrl(picUrl)) {
                        imageLoader.displayImage(picUrl, viewHolder.tuwen_pic2, headerOptions);
                    } else {
                        viewHolder.tuwen_pic2.setVisibility(View.GONE);
                    }
                } else if (i == 3) {
                    viewHolder.tuwenll3.setVisibility(View.VISIBLE);
                    viewHolder.tuwenll2line.setVisibility(View.VISIBLE);
                    viewHolder.tuwen_title3.setText(getTitle(jo.getString("content"), "title"));
                    if (PictureUtil.isValidPicUrl(picUrl)) {
                        imageLoader.displayImage(picUrl, viewHolder.tuwen_pic3, headerOptions);
                    } else {
                        viewHolder.tuwen_pic3.setVisibility(View.GONE);
                    }
                }
            }

            // 添加事件
            AddClickEvn(viewHolder, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentView;
    }

    /**
     * 在返回的信息中返回title显示
     *
     * @param json 数据源
     * @param tap  需要从json中获取的tap
     */
    private String getTitle(String json, String tap) {
        // Starts from the input and replaces it only if the text contains both "title" and
        // "titletip", parses as an object and has the key. For example,
        // {"title":"A","titletip":"B"} with tap "titletip" gives "B", while plain "Hello" is
        // returned as is. A parse failure or missing key also returns the raw input.
        String ret = json;
        if (!TextUtils.isEmpty(json) && json.contains("title") && json.contains("titletip")) {
            try {
                JSONObject job = new JSONObject(json);
                ret = job.getString(tap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private String getSimpleTime(String ltime) {
        // Expects "Y-M-D hh..." with two hyphens before a space: the parts before the first
        // hyphen, between the hyphens, and between the second hyphen and the space become
        // "Y年M月D日". An empty value is returned unchanged.
        String ret = ltime;
        if (!StringUtil.isEmpty(ltime)) {
            int t_index = ltime.indexOf(" ");
            int y_index = ltime.indexOf("-");
            int m_index = ltime.indexOf("-", y_index + 1);
            ret = ltime.substring(0, y_index) + "年"
                    + ltime.substring(y_index + 1, m_index) + "月"
                    + ltime.substring(m_index + 1, t_index) + "日";
        }
        return ret;
    }

    /**
     * 删除
     *
     * @param ll
     */
    private void AddLongClickEvn(LinearLayout ll, final ReCourseMessage item) {
        // The dialog captures this row's item, so confirming deletes exactly the message the row
        // was built for.
        ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                try {
                    AlertDialog dlg = new AlertDialog.Builder(mCtx)
                            .setTitle("是否删除该记录？")
                            .setPositiveButton(R.string.alert_dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Deletes by the message id converted to a string. The
                                            // list reloads only when the delete reports success
                                            // and a listener is set; otherwise an error is logged,
                                            // even when the delete worked but no listener exists.
                                            boolean ret = messageDao.deleteByMessageId(mCtx, String.valueOf(item.getMessageId()));
                                            if (ret && mListener != null) {
                                                mListener.refresh();
                                            } else {
                                                LogUtil.e("删除失败!");
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.alert_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        // Cancel does nothing beyond the dialog closing.
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).create();
                    dlg.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so the view's click listener does not
                // fire on release.
                return true;
            }
        });
    }

    /**
     * 点击触发
     */
    private void AddClickEvn(ViewHolder viewHolder, final ReCourseMessage item) {
        // Wires both tap-to-open and long-press-to-delete on every block, so each block behaves
        // like a whole single row.
        try {
            //点击
            addClickListener(viewHolder.wenbenrl, item);
            addClickListener(viewHolder.tuwenll0, item);
            addClickListener(viewHolder.tuwenll1, item);
            addClickListener(viewHolder.tuwenll2, item);
            addClickListener(viewHolder.tuwenll3, item);
            //长按删除
            AddLongClickEvn(viewHolder.wenbenrl, item);
            AddLongClickEvn(viewHolder.tuwenll0, item);
            AddLongClickEvn(viewHolder.tuwenll1, item);
            AddLongClickEvn(viewHolder.tuwenll2, item);
            AddLongClickEvn(viewHolder.tuwenll3, item);
        } catch (Exception e) {
        }
    }

    /**
     * The content is parsed again at tap time, so the intent reflects the item's content when it
     * is tapped, not when the row was built.
     */
    private void addClickListener(View view, final ReCourseMessage item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(mCtx, CourseDetailWebActivity.class);
                    JSONArray jarray = new JSONArray(item.getContent());
                    if (jarray.length() > 0) {
                        // The tapped view's id picks the array index: the single-row views and
                        // block 0 map to 0, and blocks 1 to 3 map to 1 to 3. An index past the
                        // array's end throws and is caught, so no activity starts.
                        switch (view.getId()) {
                            case R.id.ll_whole:
                            case R.id.tv_more:
                            case R.id.tuwenll0://第一条信息块
                                intent.putExtra("content",
                                        jarray.getString(0));
                                break;
                            case R.id.tuwenll1://第二条信息块
                                intent.putExtra("content",
                                        jarray.getString(1));
                                break;
                            case R.id.tuwenll2://第三条信息块
                                intent.putExtra("content",
                                        jarray.getString(2));
                                break;
                            case R.id.tuwenll3://第四条信息块
                                intent.putExtra("content",
                                        jarray.getString(3));
                                break;
                            // Any other view, such as the text area, still starts the activity but
                            // without a "content" extra.
                            default:
                                break;
                        }
                        mCtx.startActivity(intent);
                    } else {
                        // An empty array opens nothing and shows a "no content" toast instead.
                        Toast.makeText(mCtx, "无内容", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
