/*
 * Lets the user browse and delete files cached under Constants.CACHE_DIR + "/unxin/resources/".
 * LoadFileListAsyncTask builds mItemList off the main thread and wraps it in mFileAdapter, which
 * tracks the selected count and size. The select-all button flips the delete flag on every item,
 * and the delete button asks for confirmation before DeleteFileAsyncTask removes flagged files.
 * Both buttons return early while mItemList is null or empty, and tapping a row opens the file by
 * type through UIHelper.
 */
package com.obteria.macyandlarry.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.FileItemAdapter;
import com.obteria.macyandlarry.adapter.listener.AdapterCacheMananerListener;
import com.obteria.macyandlarry.config.Constants;
import com.obteria.macyandlarry.entity.FileItem;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheManagerActivity extends BaseActivity
{
    private Context mContext = null;
    private ProgressDialog mLoadDialog = null;
    private AlertDialog mAlertDialog = null;
    private FileItemAdapter mFileAdapter = null;
    private List<FileItem> mItemList = null;
    private ListView mListView = null;
    private Button mAllSelectButton = null;
    /**
     * True after select-all has flagged every item; it decides whether the next press selects or
     * clears all, and which label the button shows.
     */
    private boolean mAllSelectFlag = false;
    private Button mDeleteButton;
    private TextView mSelectedSizeView = null;
    private TextView mNullHint = null;
    private ImageButton mGoBackButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.act_cache_manager);

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setItemsCanFocus(true);
        mAllSelectButton = (Button) findViewById(R.id.button_selectall);
        mDeleteButton = (Button) findViewById(com.valrivel.common.R.id.button_delete);
        mSelectedSizeView = (TextView) findViewById(R.id.selected_size);
        mNullHint = (TextView) findViewById(R.id.nothing);

        findViewById(R.id.rl_left_back).setVisibility(View.VISIBLE);
        TextView nameTv = (TextView) findViewById(R.id.tv_name);
        nameTv.setText(R.string.cache_manager);
        findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Acts on ACTION_DOWN rather than on a click; the down event is consumed by returning
        // true, while other actions return false.
        mAllSelectButton.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean retValue = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    retValue = true;
                    // With no items the press is consumed, but neither the flag nor the label
                    // changes.
                    if (mItemList == null || mItemList.size() == 0)
                    {
                        return retValue;
                    }
                    for (int i = 0; i < mItemList.size(); i++)
                    {
                        FileItem item = mItemList.get(i);
                        // Every item gets the opposite of the current flag, overriding individual
                        // choices: with 3 items and the flag false, all 3 become flagged and the
                        // count is set to 3; the next press clears them all and sets it to 0.
                        item.setDeleteFlag(!mAllSelectFlag);
                    }
                    mAllSelectFlag = !mAllSelectFlag;
                    if (mFileAdapter != null)
                    {
                        int selectCount = mAllSelectFlag ? mItemList.size() : 0;
                        mFileAdapter.setDelCount(selectCount);
                        // Re-setting the adapter and notifying rebinds the visible rows so their
                        // checked state matches the new flags.
                        mListView.setAdapter(mFileAdapter);
                        mFileAdapter.notifyDataSetChanged();
                    }
                    int textId = mAllSelectFlag ? R.string.cancel : R.string.select_all;
                    ((Button) v).setText(textId);
                }
                return retValue;
            }

        });

        mDeleteButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean returnValue = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    returnValue = true;
                    // Nothing happens unless the adapter reports at least one item selected for
                    // deletion.
                    if (mItemList == null || mItemList.size() == 0 || mFileAdapter.getDelCount() <= 0)
                    {
                        return returnValue;
                    }
                    mAlertDialog = showAlertDialog("警告", "文件删除后，将不可恢复，\n是否继续？", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Deletion starts only from the OK button; cancel has no listener and
                            // just closes the dialog. mItemList itself is passed so the task can
                            // replace its contents afterwards.
                            new DeleteFileAsyncTask().execute(mItemList);
                        }

                    }, null, null);

                }

                return returnValue;
            }

        });
        new LoadFileListAsyncTask(mContext).execute();
    }

    private List<FileItem> getFileList(String filePath)
    {

        // Each call replaces mItemList with a new list; a null or empty directory listing yields
        // an empty list, which later shows the empty hint.
        mItemList = new ArrayList<FileItem>();
        List<File> listFile = FileUtil.listFile(filePath);
        if (listFile == null || listFile.isEmpty())
        {
            return mItemList;
        }
        Iterator<File> file = listFile.iterator();
        while (file.hasNext())
        {
            String _fileItemPath = file.next().getAbsolutePath();
            String _fileItemType = FileUtil.getFileFormat(_fileItemPath);
            // Size is read once at load time, so a row does not follow later changes to its file.
            long _fileItemSize = new File(_fileItemPath).length();
            String _fileItemName = FileUtil.getFileName(_fileItemPath);
            FileItem fileItem = new FileItem(_fileItemName, _fileItemPath, _fileItemSize, _fileItemType);
            mItemList.add(fileItem);
        }
        return mItemList;
    }

    protected void deletFileAndUpdateList(List<FileItem> itemList)
    {
        // Removal goes through the iterator so flagged entries can be dropped mid-iteration
        // without a ConcurrentModificationException; each flagged file is deleted before its entry
        // is removed.
        Iterator<FileItem> iterator = itemList.iterator();
        while (iterator.hasNext())
        {
            FileItem item = iterator.next();
            if (item.getDeleteFlag())
            {
                FileUtil.deleteFile(item.getPath());
                iterator.remove();
            }
        }
    }

    protected class LoadFileListAsyncTask extends AsyncTask<String, Void, List<FileItem>>
    {

        private Context context = null;

        public LoadFileListAsyncTask(Context ctx)
        {
            this.context = ctx;
        }

        @Override
        protected void onPreExecute()
        {
            mLoadDialog = showPD("缓冲提示", "正在加载数据，请稍后");
        }

        @Override
        protected List<FileItem> doInBackground(String... arg0)
        {
            // Runs on a background thread; the result is both stored in mItemList and handed to
            // onPostExecute.
            mItemList = getFileList(Constants.CACHE_DIR + "/unxin/resources/");
            return mItemList;
        }

        @Override
        protected void onPostExecute(List<FileItem> list)
        {

            // The adapter reports the selection size through updateSize and row taps through open,
            // which become the size label and a call to openLocalFile.
            mFileAdapter = new FileItemAdapter(context, list, new AdapterCacheMananerListener()
            {

                @Override
                public void updateSize(long selectedFileSize)
                {
                    mSelectedSizeView.setText("选中文件大小：" + FileUtil.formatFileSize(selectedFileSize));
                }

                @Override
                public void open(String filePath)
                {
                    openLocalFile(filePath);
                }
            });
            mListView.setAdapter(mFileAdapter);
            if (mLoadDialog != null)
            {
                mLoadDialog.dismiss();
            }

            // An empty result shows the empty hint.
            if (mFileAdapter.getCount() == 0)
            {
                onNothingHintAction(true);
            }
        }
    }

    private void openLocalFile(String filePath)
    {
        try
        {
            String type = StringUtil.patternType(filePath);
            if (UIHelper.isOffice(type))
            {
                File file = new File(filePath);
                UIHelper.showOffice(mContext, file, type);
            }
            else if (UIHelper.isMedia(type) || UIHelper.isPicture(type))
            {
                UIHelper.showVideo(mContext, "file://" + filePath);
            }
            else
            {
                showAlertDialog("警告", "未知文件类型，无法识别");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both showAlertDialog overrides store their dialog in mAlertDialog, so it holds the latest
     * dialog shown through them.
     */
    @Override
    protected AlertDialog showAlertDialog(String title, String Message)
    {
        mAlertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(Message).show();
        return mAlertDialog;
    }

    @Override
    protected ProgressDialog showPD(String title, String pMessage)
    {
        return showPD(title, pMessage, null);
    }

    @Override
    protected AlertDialog showAlertDialog(String pTitle, String pMessage,
                                          DialogInterface.OnClickListener pOkClickListener,
                                          DialogInterface.OnClickListener pCancelClickListener,
                                          DialogInterface.OnDismissListener pDismissListener)
    {
        mAlertDialog = new AlertDialog.Builder(this).setTitle(pTitle).setMessage(pMessage)
                .setPositiveButton(android.R.string.ok, pOkClickListener)
                .setNegativeButton(android.R.string.cancel, pCancelClickListener).show();
        // The dismiss listener is optional and attached only when given.
        if (pDismissListener != null)
        {
            mAlertDialog.setOnDismissListener(pDismissListener);
        }

        return mAlertDialog;
    }

    protected class DeleteFileAsyncTask extends AsyncTask<List<FileItem>, Void, Boolean>
    {
        private List<FileItem> mSourceList = null;
        private List<FileItem> mRemainingList = null;

        @Override
        protected void onPreExecute()
        {
            mLoadDialog = showPD("缓冲提示", "正在删除，请稍后...");
        }

        @Override
        protected Boolean doInBackground(List<FileItem>... list)
        {
            mSourceList = list[0];
            // Deletion works on a copy so the list the adapter reads is not changed from the
            // background thread; the source list is updated in onPostExecute on the main thread.
            mRemainingList = new ArrayList<FileItem>(list[0]);
            deletFileAndUpdateList(mRemainingList);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (mLoadDialog != null)
            {
                mLoadDialog.dismiss();
            }
            // Clearing and refilling in place keeps the same list object, so mItemList, passed in
            // as mSourceList, now holds only the remaining items.
            mSourceList.clear();
            mSourceList.addAll(mRemainingList);
            if (mFileAdapter != null)
            {
                // The flagged items are gone, so the selected count resets to 0.
                mFileAdapter.setDelCount(0);
                mListView.setAdapter(mFileAdapter);
                mFileAdapter.notifyDataSetChanged();
            }
            if (mAllSelectButton != null)
            {
                mAllSelectButton.setText(R.string.select_all);
            }
            if (mFileAdapter.getCount() == 0)
            {
                onNothingHintAction(true);
            }

        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the hint keeps its layout space.
     */
    private void onNothingHintAction(boolean show)
    {
        if (show)
        {
            mNullHint.setVisibility(View.VISIBLE);
        }
        else
        {
            mNullHint.setVisibility(View.INVISIBLE);
        }
    }
}
