/*
 * One page of the first-run guide. The "pos" argument (0 to 3) picks which of four splash images
 * fills the page, and only the last page shows the enter button. Pressing it clears the
 * is_frist_use preference and leaves the guide, opening the main or sign-in screen unless the
 * guide was opened with isSetting.
 */
package com.obteria.macyandlarry.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.SignInActivity;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.renlavik.eduxin.liaoning.R;

public class SplashFragment extends Fragment
{
    private Activity act;

    private int pos;

    private boolean isSetting;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        act = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View inflate = inflater.inflate(R.layout.fra_splash, null);
        ImageView iv_splach = (ImageView) inflate.findViewById(R.id.iv_splach);
        ImageButton btn_enter = (ImageButton) inflate.findViewById(R.id.btn_enter_now);
        btn_enter.setBackgroundResource(R.drawable.btn_enter_now);
        // Arguments are required; without them the getInt call fails with a null pointer.
        Bundle bundle = getArguments();
        pos = bundle.getInt("pos");
        isSetting = bundle.getBoolean("isSetting", false);
        // Any other pos keeps the layout's own image and button visibility.
        switch (pos)
        {
        case 0:
            iv_splach.setBackgroundResource(R.drawable.splash_1);
            btn_enter.setVisibility(View.GONE);
            break;
        case 1:
            iv_splach.setBackgroundResource(R.drawable.splash_2);
            btn_enter.setVisibility(View.GONE);
            break;
        case 2:
            iv_splach.setBackgroundResource(R.drawable.splash_3);
            btn_enter.setVisibility(View.GONE);
            break;
        case 3:
            iv_splach.setBackgroundResource(R.drawable.splash_4);
            btn_enter.setVisibility(View.VISIBLE);
            break;
        }
        btn_enter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stored before navigating, so it is written even when isSetting only finishes the
                // activity.
                PreferencesUtils.putBoolean(act, "is_frist_use", false);
                showNext();
            }
        });
        LogUtil.i("SplashFragment 初始化");
        return inflate;
    }

    private void showNext()
    {
        // With isSetting no screen is started; the activity just finishes and returns to whatever
        // started it.
        if (!isSetting)
        {
            User curUser = ProcessUtil.getUser(act);
            // A user returned by ProcessUtil leads to MainActivity; no user leads to
            // SignInActivity.
            if (curUser != null)
            {
                act.startActivity(new Intent(act, MainActivity.class));
            }
            else
            {
                act.startActivity(new Intent(act, SignInActivity.class));
            }
        }
        // Finished in every case, so the guide is removed from the back stack.
        act.finish();
    }

}
