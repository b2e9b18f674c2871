/*
 * Shows a placeholder view whose message text comes from the fragment arguments.
 */
package com.obteria.macyandlarry.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlavik.eduxin.liaoning.R;

/**
 * 分栏页没有内容时显示的提示页(如“暂无消息”)
 */
public class ErrorFragment extends Fragment {

    private static final String KEY_MESSAGE = "message";

    /** 供系统重建页面时使用，提示语从参数中恢复 */
    public ErrorFragment() {
    }

    /**
     * The message is kept in the arguments rather than a field, because the system re-creates the
     * fragment through the empty constructor and restores only its arguments.
     */
    public ErrorFragment(String message) {
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_error, container, false);
        TextView tv_error_msg = (TextView) view.findViewById(R.id.tv_error_msg);
        Bundle args = getArguments();
        // With no message, the text already set in the frame_error layout stays.
        if (args != null && args.getString(KEY_MESSAGE) != null) {
            tv_error_msg.setText(args.getString(KEY_MESSAGE));
        }
        return view;
    }
}
