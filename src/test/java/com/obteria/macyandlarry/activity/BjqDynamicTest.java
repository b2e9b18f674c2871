package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.app;
import static com.obteria.macyandlarry.TestSupport.connectPush;
import static com.obteria.macyandlarry.TestSupport.postForm;
import static com.obteria.macyandlarry.TestSupport.postFormWithCookie;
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
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.standin.StandInServers;
import com.obteria.standin.http.Auth;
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
import org.robolectric.android.controller.ServiceController;

import org.json.JSONObject;

/**
 * The class circle (班级圈) row of the chat tab: a classmate's topic reaches the user as a pushed
 * public message of type 16 that the app pulls and stores; on the row, BJQDynamicBiz signs in to SSO,
 * takes the user's first class and shows the newest topic the stand-in server holds for it.
 */
@RunWith(RobolectricTestRunner.class)
public class BjqDynamicTest {

    private ActivityController<MainActivity> controller;
    private ServiceController<MsgPushService> service;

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
        if (service != null) {
            service.destroy();
        }
        DBO.getInstance(RuntimeEnvironment.getApplication()).closeDb(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aClassmatesNewTopicBringsTheClassCircleRowWithItsNewestTopic() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("checkedId", R.id.main_tab_chat);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final ListActivity chat = (ListActivity) controller.get().getLocalActivityManager().getCurrentActivity();
        final ListView list = chat.getListView();
        service = connectPush(RuntimeEnvironment.getApplication(), "wanglaoshi");   // the chat tab started it
        assertEquals(null, classCircleRow(list));                  // no class-circle message pulled yet

        // liming_jz, of the same class, posts from its phone: the server announces the topic (type 16)
        String ut = new JSONObject(postForm("/sso/verifyAuthInfo", "", "data",
                "{\"inputname\":\"liming_jz\",\"pwd\":\"" + Auth.md5("111111") + "\"}")).getString("ut");
        postFormWithCookie("ut=" + ut, "/bjq/sendTopic", "", "says.content", "运动会的照片",
                "says.classidList[0]", "100101");
        final String[] seen = new String[1];
        waitFor(() -> (seen[0] = classCircleRow(list)) != null && seen[0].startsWith("liming_jz"));
        // the newest topic; two unread class-circle messages: this one and the seed's topic 901
        assertEquals("liming_jz 发布了新动态|2", seen[0]);
    }

    /** The class-circle row's text and count ("text|count"), or null without that row. */
    private static String classCircleRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) v.findViewById(R.id.chat);
            if (text != null && text.getTag() != null) {             // the BJQ row is tagged by the adapter
                TextView num = (TextView) v.findViewById(R.id.notice_pop);
                return text.getText() + "|" + (num.getVisibility() == View.VISIBLE ? num.getText() : "");
            }
        }
        return null;
    }
}
