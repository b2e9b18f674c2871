package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.app;
import static com.obteria.macyandlarry.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.standin.StandInServers;
import com.renlavik.eduxin.liaoning.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The class circle (班级圈) row of the chat tab: BJQDynamicBiz signs in to SSO, takes the user's
 * first class and shows the newest topic the stand-in server holds for it.
 */
@RunWith(RobolectricTestRunner.class)
public class BjqDynamicTest {

    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServers() {
        StandInServers.start();
    }

    @Before
    public void signIn() throws Exception {
        StandInServers.reset();
        app();                                                  // BaseApi.mctx: this test's app
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.uname)).setText("wanglaoshi");
        ((EditText) signIn.findViewById(R.id.pword)).setText("123456");
        signIn.findViewById(R.id.submit).performClick();
        waitFor(() -> signIn.isFinishing());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DBO.getInstance(RuntimeEnvironment.getApplication()).closeDb(RuntimeEnvironment.getApplication());
    }

    @Test
    public void chatListClassCircleRowShowsTheNewestTopicOfTheClass() throws Exception {
        Message row = new Message();                            // the class-circle conversation row
        row.message_id = "bjq1";
        row.message_type = 16;
        row.sender_id = "0";
        row.receiver_id = "2001";
        row.is_come = 1;
        row.is_read = 1;
        row.content = "班级圈";
        row.created_at = "2026-12-15 07:00";
        new MessageDao().insert(Arrays.asList(row));

        Intent intent = new Intent();
        intent.putExtra("checkedId", R.id.main_tab_chat);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final ListActivity chat = (ListActivity) controller.get().getLocalActivityManager().getCurrentActivity();
        final ListView list = chat.getListView();
        final String[] seen = new String[2];
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View v = list.getAdapter().getView(i, null, list);
                TextView text = (TextView) v.findViewById(R.id.chat);
                if (text != null && text.getTag() != null) {         // the BJQ row is tagged by the adapter
                    TextView num = (TextView) v.findViewById(R.id.notice_pop);
                    seen[0] = text.getText().toString();
                    seen[1] = num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
                    return seen[0].contains("发布了新动态");
                }
            }
            return false;
        });
        assertEquals("wanglaoshi 发布了新动态", seen[0]);    // topic 902 (07:30) is newer than 901
        assertEquals("1", seen[1]);                          // a topic from the server counts as new
    }
}
