/*
 * Lists the recipients who have not yet submitted homework or read a notice, and lets a teacher
 * send them a reminder. The activity reads the homework or notice from the intent. A background
 * task turns each pending recipient id into a name and avatar through the friend table. Message
 * type 10 switches the header, button text, send call and success toast to their notice versions.
 * The presenter drives the send through showLoading, dismissLoading, onError and
 * onUrgingHwSuccess, and a successful send closes the screen.
 */
package com.obteria.macyandlarry.activity.notice;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.business.notice.urginghw.ITHWUrgingHwView;
import com.obteria.macyandlarry.business.notice.urginghw.THWUrgingHwModelImple;
import com.obteria.macyandlarry.business.notice.urginghw.THWUrgingHwPresenter;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.CommonType;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HWRemindActivity extends BaseActivity implements ITHWUrgingHwView {

    private THWUrgingHwPresenter urgingPresenter;

    private HWContent mData = null;
    private MessageTheme mNotice = null;
    private ListView receiverLv;
    private TextView headerTV;
    private Button remindBtn;
    private CommonViewAdapter textAdapter;
    private List<CommonType> mPeopleList = new ArrayList<CommonType>();
    private Context mCtx;
    /**
     * Defaults to 9, the homework case; it becomes the notice's message_type only when a "notice"
     * extra is present, and 10 selects notice behaviour throughout.
     */
    private Integer message_type = 9;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hw_remind);
        mCtx = this;
        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // loadIntent must run first, because init reads title and message_type.
        loadIntent();
        init();
        initRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadIntent() {
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("title");
            mData = (HWContent) getIntent().getExtras().getSerializable("message");
            mNotice = (MessageTheme) getIntent().getExtras().getSerializable("notice");
            if (mNotice != null) {
                message_type = mNotice.message_type;
            }
        }
    }

    private void loadData() {
        LoadDataAsync task = new LoadDataAsync();
        task.execute();
    }

    private void initRefresh() {
        receiverLv = (ListView) findViewById(R.id.list_view);
        View headerView = View.inflate(this, R.layout.common_listview_header, null);
        headerTV = (TextView) headerView.findViewById(R.id.tv_header);
        // The header is added before setAdapter, which older ListView versions require.
        receiverLv.addHeaderView(headerView);

        // Starts with an empty list; onPostExecute later installs a new adapter with the loaded
        // recipients.
        textAdapter = new CommonViewAdapter(this, mPeopleList);
        receiverLv.setFastScrollEnabled(false);
        receiverLv.setAdapter(textAdapter);

        loadData();
    }

    private void init() {
        super.showBackWithTitle(title);
        urgingPresenter = new THWUrgingHwPresenter(new THWUrgingHwModelImple(), this);
        remindBtn = (Button) findViewById(R.id.btn_accept);
        remindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For notices, mNotice is sent; for every other type, mData is sent.
                if (message_type == 10) {
                    urgingPresenter.remindNotice(mNotice);
                } else {
                    urgingPresenter.urgingHW(mData);
                }

            }
        });
        remindBtn.setText(getRemindBtnText());
    }


    @Override
    public void showLoading() {
        showPD("正在发送...");
    }

    @Override
    public void dismissLoading() {
        dismissPD();
    }

    @Override
    public void onError(VolleyError error) {
        // The toast reads as the send-failure text, a colon, then the message ErrorHelper derives
        // from the Volley error.
        String tipinfo = mCtx.getString(R.string.send_failure_tip);
        ErrorHelper errorHelper = new ErrorHelper();
        String errorMsg = errorHelper.getMessage(mCtx, error);
        tipinfo = tipinfo + ":" + errorMsg;
        showToast(tipinfo);
    }

    @Override
    public void onUrgingHwSuccess() {
        String retStr = getResources().getString(R.string.toast_urging_hw_success);
        // Picks the notice success text for type 10 and the homework text otherwise; the screen
        // then closes.
        if (message_type == 10) {
            retStr = getResources().getString(R.string.toast_urging_notice_success);
        }
        showToast(retStr);
        finish();
    }

    /**
     * Binds each recipient to a row showing the name and the avatar.
     */
    private class CommonViewAdapter extends BaseListAdapter<CommonType> {
        private LayoutInflater mInflater;
        private String apiDomain;
        private ImageLoader imageLoader;
        private DisplayImageOptions headerOptions;

        public CommonViewAdapter(Context context, List<CommonType> list) {
            super(context, list);
            mInflater = LayoutInflater.from(context);
            apiDomain = BaseApi.getApiDomain();
            imageLoader = ImageLoader.getInstance();
            headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        }

        @Override
        public View bindView(int position, View convertView,
                             ViewGroup viewgroup) {
            CommonType itemData = (CommonType) getItem(position);
            // Reuses recycled rows and inflates a new row only when none is passed in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_common_view, null);
            }
            TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
            ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
            tv_name.setText(itemData.getName());
            // Valid icon paths are loaded from the API domain joined with the path; anything else
            // shows the default avatar.
            if (PictureUtil.isValidPicUrl(itemData.getIcon())) {
                imageLoader.displayImage(apiDomain + itemData.getIcon(), iv_logo, headerOptions);
            } else {
                iv_logo.setImageResource(R.drawable.f_default_header);
            }
            return convertView;
        }
    }

    /**
     * Turns the pending recipient ids into display rows on a worker thread.
     */
    private class LoadDataAsync extends FixedAsyncTask<String, Void, List<CommonType>> {
        private FriendDao friendDao = new FriendDao();

        public LoadDataAsync() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<CommonType> doInBackground(String... params) {
            List<CommonType> retList = new ArrayList<>();
            HashSet<String> nosubmitList = null;
            // The homework's status wins when both are present; if neither has contentStatus, the
            // result is an empty list.
            if (mData != null && mData.contentStatus != null) {
                nosubmitList = mData.getNoSubmitList();
            } else if (mNotice != null && mNotice.contentStatus != null) {
                nosubmitList = mNotice.getNoSubmitList();
            } else {
                return retList;
            }
            if (nosubmitList != null && nosubmitList.size() > 0) {
                // HashSet iteration order is unspecified, so the row order can differ between
                // loads.
                for (String item : nosubmitList) {
                    Friend retItem = friendDao.findFriendById(HWRemindActivity.this, item);

                    // Ids with no matching friend record are skipped, so the header count can be
                    // smaller than the number of ids.
                    if (retItem != null) {
                        // Integer.parseInt throws if the stored user id is not a decimal integer.
                        CommonType newItem = new CommonType(Integer.parseInt(retItem.getUserId()), retItem.getRealName());
                        newItem.setIcon(retItem.getHeader_image_url());
                        retList.add(newItem);
                    }
                }
            }

            return retList;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(List<CommonType> data) {
            // For example, three homework recipients give the header "未提交" plus the type title
            // plus "人数3人，名单如下：". An empty result hides the header with INVISIBLE, so it still
            // takes up its space.
            if (data != null && data.size() > 0) {
                headerTV.setText(getHeaderText(data.size()));
            } else {
                headerTV.setVisibility(View.INVISIBLE);
            }

            // A fresh adapter replaces the initial one, and mPeopleList itself stays empty.
            textAdapter = new CommonViewAdapter(HWRemindActivity.this, data);
            receiverLv.setAdapter(textAdapter);
        }

    }

    /**
     * Notices count unread recipients ("未阅读"), and every other type counts those who have not
     * submitted ("未提交").
     */
    private String getHeaderText(int size) {
        if (message_type == 10) {
            return "未阅读" + MsgTypeBiz.getJiaXiaoTitle(message_type) + "人数" + size + "人，名单如下：";
        } else {
            return "未提交" + MsgTypeBiz.getJiaXiaoTitle(message_type) + "人数" + size + "人，名单如下：";
        }
    }

    private SpannableString getRemindBtnText() {
        String retStr = getResources().getString(R.string.hw_hint_remind);
        if (message_type == 10) {
            retStr = getResources().getString(R.string.notice_hint_remind);
        }
        SpannableString ret = new SpannableString(retStr);
        // The first six characters use the big style and the rest the small one; the resource
        // string must be at least six characters long, or setSpan throws.
        ret.setSpan(new TextAppearanceSpan(this, R.style.ZyqBigText), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new TextAppearanceSpan(this, R.style.ZyqSmallText), 6, retStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

}
