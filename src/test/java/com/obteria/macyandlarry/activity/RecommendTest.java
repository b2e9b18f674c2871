package com.obteria.macyandlarry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.activity.messages.GalleryActivity;
import com.obteria.macyandlarry.adapter.RecommendPageAdapter;
import com.obteria.macyandlarry.api.BaseApi;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.service.business.MsgPushServiceServiceBusiness;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.view.NewestFragment;
import com.obteria.macyandlarry.view.TypeFragment;
import com.obteria.standin.StandInServers;
import com.renlavik.eduxin.liaoning.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Recommendations (message_type 5) against the stand-in server: the pushed notify makes the app
 * pull the public message (PublishMsgBiz), it shows in 系统推荐 and in the daily-recommendation
 * tabs; a picture item opens its gallery with the resource host's files; an unknown format toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    private Application app;

    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Before
    public void setUp() throws Exception {
        StandInServers.reset();
        app = RuntimeEnvironment.getApplication();
        Field f = BaseApi.class.getDeclaredField("mctx");
        f.setAccessible(true);
        f.set(null, app);
        User u = new User();
        u.setUserId("3001");
        u.setRegisterName("liming_jz");
        u.setPassword("111111");
        u.setType("10");
        u.setRealName("李明家长");
        u.setSchool_id("1001");
        Domain d = new Domain();
        d.setApi_url("http://127.0.0.1");
        d.setPls_url("http://127.0.0.1");
        u.setDomain(d);
        ProcessUtil.addUser(app, u);
    }

    @After
    public void tearDown() {
        DBO.getInstance(app).closeDb(app);
    }

    @Test
    public void pushedRecommendationShowsInBothListsAndOpensByFormat() throws Exception {
        // the notify as ListenterClient hands it on; the app pulls and stores the public message
        MsgPushServiceServiceBusiness.getInstance().handleNotifyMeesageThread(app,
                new JSONObject("{\"type\":\"notify\",\"value\":[{\"notification\":{\"type\":\"5\",\"value\":[]}}]}"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new MessageDao().readByMessageType(5, 0, 10).size() == 1;
            }
        });

        // 每日推荐: the newest tab and the two item-type tabs carry it
        ExpertRecommend expert = Robolectric.buildActivity(ExpertRecommend.class,
                new Intent(app, ExpertRecommend.class).putExtra("message_type", 5)).setup().get();
        final RecommendPageAdapter pages = (RecommendPageAdapter)
                ((ViewPager) expert.findViewById(R.id.view_pager)).getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pages.getCount() == ExpertRecommend.tabs.length;
            }
        });
        Fragment newest = pages.mFragments.get(0);
        assertTrue(newest instanceof NewestFragment);
        assertTrue(pages.mFragments.get(1) instanceof TypeFragment);
        assertTrue(pages.mFragments.get(2) instanceof TypeFragment);
        assertEquals(1, list(newest.getView()).getAdapter().getCount() - list(newest.getView()).getHeaderViewsCount()
                - list(newest.getView()).getFooterViewsCount());

        // 系统推荐: one row with its two items
        final TeacherRecommand tr = Robolectric.buildActivity(TeacherRecommand.class,
                new Intent(app, TeacherRecommand.class).putExtra("message_type", 5)).setup().get();
        final ListView rows = ((PullToRefreshListView) tr.findViewById(R.id.msg_list)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1;
            }
        });
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        ListView items = (ListView) row.findViewById(R.id.xitongtuijian_list_item_view);
        assertEquals(2, items.getAdapter().getCount());

        // the picture item: its resource description, then the gallery with the host's files
        items.performItemClick(null, 0, 0);
        Intent gallery = waitForStarted(tr);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        android.widget.Adapter ga = ((android.widget.AdapterView<?>) g.findViewById(R.id.pic_gallery)).getAdapter();
        assertEquals(2, ga.getCount());
        assertEquals("http://127.0.0.1/resource/files/spring1.png", ((VcomResourse) ga.getItem(0)).path);
        assertEquals("http://127.0.0.1/resource/files/spring2.png", ((VcomResourse) ga.getItem(1)).path);

        // the other item's format is not supported
        items.performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "暂不支持的格式".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static ListView list(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.lv_ptr)).getRefreshableView();
    }

    private static Intent waitForStarted(final android.app.Activity a) throws Exception {
        final Intent[] got = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                got[0] = shadowOf(a).getNextStartedActivity();
                return got[0] != null;
            }
        });
        return got[0];
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }
}
