package com.obteria.macyandlarry.activity;

import static com.obteria.macyandlarry.TestSupport.app;
import static com.obteria.macyandlarry.TestSupport.idle;
import static com.obteria.macyandlarry.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.TestSupport;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.qrcode.QrFinderResultActivity;
import com.obteria.macyandlarry.activity.qrcode.ZbarActivity;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.database.GroupTreeDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.standin.StandInServers;
import com.obteria.standin.http.Auth;
import com.renlavik.eduxin.liaoning.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Contacts and groups with the stand-in servers: the teacher signs in through the sign-in screen
 * (which syncs the address book), then uses the contact screens, the picker and the "+" menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsGroupsTest {

    private Application app;

    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Before
    public void setUp() throws Exception {
        StandInServers.reset();
        app = app();
        // Global data and the tree cache survive between tests in the same process, so both are
        // cleared before the sign-in rebuilds them.
        UxinApplication.getGlobData().clear();
        GroupTreeDao.getInstance().clearGrouptreeDataCache();
        PreferencesUtils.putBoolean(app, "is_frist_use", false);
        // The sign-in goes through the UI, so each test starts from the address book the sync
        // stored and not from seeded rows.
        signIn("wanglaoshi", "123456");
    }

    private static void signIn(String account, String password) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.uname)).setText(account);
        ((EditText) signIn.findViewById(R.id.pword)).setText(password);
        signIn.findViewById(R.id.submit).performClick();
        // waitForStarted blocks until the sign-in screen starts its next activity; landing on
        // MainActivity shows the sign-in and sync succeeded.
        assertEquals(MainActivity.class.getName(), waitForStarted(signIn).getComponent().getClassName());
    }

    @After
    public void tearDown() {
        UxinApplication.getGlobData().clear();
        // Repeats the setUp clearing so a later test class does not see this user's cached tree or
        // global data.
        GroupTreeDao.getInstance().clearGrouptreeDataCache();
        DBO.getInstance(app).closeDb(app);
    }

    @Test
    public void searchFindsStoredContactButNotUnknownName() {
        Activity search = open(FriendsSearchActivity.class, new Intent().putExtra("type", ""));
        EditText text = (EditText) search.findViewById(R.id.editTextSearch);
        text.setText("赵一");
        assertTrue(texts(listOf(search)).contains("赵一家长"));
        assertFalse(texts(listOf(search)).contains("李明家长"));
        text.setText("无此人");
        // With no match, the adapter is empty and the tip view shows the no-result string instead.
        assertEquals(0, listOf(search).getAdapter().getCount());
        assertEquals(app.getString(R.string.friendsearchnoresulttip),
                ((TextView) search.findViewById(R.id.tip)).getText().toString());
    }

    @Test
    public void searchByPinyinInitialsListsMatchesUnderTheirLetter() {
        Activity search = open(FriendsSearchActivity.class, new Intent().putExtra("type", ""));
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("lm");      // 李明家长
        // Matching by pinyin initials groups results under their letter, so one match yields two
        // rows: the "L" header and the contact.
        assertEquals(2, listOf(search).getAdapter().getCount());            // the letter's header, the match
        assertTrue(texts(listOf(search)).containsAll(Arrays.asList("L", "李明家长")));
    }

    @Test
    @Config(qualifiers = "h240dp")                                  // the list does not fit: a jump scrolls
    public void letterIndexJumpsToTheLetterInContactsAndPicker() throws Exception {
        FriendsActivity friends = open(FriendsActivity.class, new Intent());  // one group: it opens by itself
        // More than two rows shows the single group has opened its members by itself, which the
        // letter jump needs in order to have rows to scroll to.
        waitUntil(() -> friends.getListView().getCount() > 2);
        friends.onTouchingLetterChanged("Z", 0);
        assertTrue(firstShown(friends.getListView()).contains("Z"));

        GroupTreeActivity picker = picker(9, null);
        check(picker, "王老师");                                      // opens the group
        picker.onTouchingLetterChanged("Z", 0);
        assertTrue(firstShown((ListView) picker.findViewById(R.id.code_list)).contains("Z"));
    }

    @Test
    public void savedGroupsAndAGroupsMembersOpenChatAndProfile() throws Exception {
        Activity mine = open(FriendsWoDeQunZuActivity.class, new Intent());
        // The pull-to-refresh wrapper holds the real ListView; rows and clicks go to the inner
        // list.
        ListView groups = ((PullToRefreshListView) mine.findViewById(R.id.msg_list)).getRefreshableView();
        waitUntil(() -> groups.getAdapter().getCount() > 0);
        assertTrue(texts(groups).containsAll(Arrays.asList("一年级(1)班", "示范小学教师")));
        groups.performItemClick(null, positionOf(groups, "一年级(1)班"), 0);
        // Clicking a saved group starts the chat with that group's id.
        assertEquals("5001", waitForStarted(mine).getStringExtra("group_id"));

        Activity detail = open(FriendsDetailActivity.class, new Intent().putExtra("group_id", "5001")
                .putExtra("group_name", "一年级(1)班").putExtra("group_type", "GG").putExtra("class_id", "100101"));
        ListView members = (ListView) detail.findViewById(R.id.list_view);
        waitUntil(() -> members.getAdapter().getCount() > 0);
        assertTrue(texts(members).containsAll(Arrays.asList("李明家长", "赵一家长", "赵二家长")));
        members.performItemClick(null, positionOf(members, "李明家长"), 0);
        assertEquals("3001", waitForStarted(detail).getStringExtra("person_id"));

        Activity select = open(SelectGroupActivity.class, new Intent());
        ListView list = (ListView) select.findViewById(R.id.list_view);
        list.performItemClick(null, positionOf(list, "一年级(1)班"), 0);
        assertEquals("5001", waitForStarted(select).getStringExtra("group_id"));
        // Picking a group both starts the chat and finishes the selection screen.
        assertTrue(select.isFinishing());
    }

    @Test
    public void profileShowsPersonAndSendMessageOpensChat() throws Exception {
        Activity profile = open(FriendProfileActivity.class, new Intent().putExtra("person_id", "3001"));
        assertEquals("李明家长", text(profile, R.id.register_name));
        assertEquals("13800000002", text(profile, R.id.phone));
        profile.findViewById(R.id.operate_btn).performClick();
        Intent chat = waitForStarted(profile);
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3001", chat.getStringExtra("receiver_id"));
        assertTrue(profile.isFinishing());

        // a person not (yet) in the local contacts: the profile comes from the server
        DBO.getInstance(app).getWritableDatabase().delete("t_friend", "f_id=?", new String[] {"3003"});
        Activity other = open(GroupProfileActivity.class, new Intent().putExtra("person_id", "3003"));
        waitUntil(() -> "赵二家长".equals(text(other, R.id.register_name)));
        other.findViewById(R.id.operate_btn).performClick();
        assertEquals("3003", waitForStarted(other).getStringExtra("receiver_id"));
    }

    @Test
    public void pickerStartsChatCreatesGroupAddsMembersAndPicksNoticeRecipients() throws Exception {
        // one person: a one-to-one chat
        GroupTreeActivity picker = picker(9, null);
        check(picker, "李明家长");
        picker.findViewById(R.id.btn_ok).performClick();
        // With one person ticked, OK starts a one-to-one chat carrying that person's id.
        assertEquals("3001", waitForStarted(picker).getStringExtra("receiver_id"));

        // two people: a group chat stored on the server (other members see it) and locally
        picker = picker(9, null);
        check(picker, "李明家长");
        check(picker, "赵一家长");
        picker.findViewById(R.id.btn_ok).performClick();
        String groupId = waitForStarted(picker).getStringExtra("group_id");
        // The group is read back as another member through the API, showing it exists on the
        // server and not only locally.
        JSONObject seen = new JSONObject(post("/group/getGroupProfileForUxin", "user_name", "zhaoyi_jz",
                "group_id", groupId));
        assertEquals("CG", seen.getString("group_type"));
        List<String> members = ids(seen.getJSONArray("members"));
        Collections.sort(members);
        // The member list holds the creator (2001) and both picked people; it is sorted because
        // the server's order is not asserted.
        assertEquals("[2001, 3001, 3002]", members.toString());
        assertEquals("CG", new GroupDao().findGroupById(app, groupId).get("group_type"));

        // add a member to that group
        GroupTreeActivity adder = picker(10, groupId);
        check(adder, "赵二家长");
        adder.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> adder.isFinishing());
        assertEquals(1, shadowOf(adder).getResultCode());
        seen = new JSONObject(post("/group/getGroupProfileForUxin", "user_name", "zhaoer_jz", "group_id", groupId));
        assertTrue(ids(seen.getJSONArray("members")).contains("3003"));

        // notice recipients go back to the caller
        GroupTreeActivity notice = picker(6, null);
        check(notice, "赵二家长");
        // In notice mode the back button asks for confirmation before it returns the picks, so the
        // screen is still open until the positive button is pressed.
        notice.findViewById(R.id.iv_left_back).performClick();      // back asks first
        assertFalse(notice.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        SelectInfo info = (SelectInfo) shadowOf(notice).getResultIntent().getSerializableExtra("select_info");
        // The picks come back as a serialized SelectInfo under "select_info"; buildallUserIds
        // gives the one picked id.
        assertEquals("3003", info.buildallUserIds());
    }

    @Test
    public void renameShowsNewNameHereAndOnTheServer() throws Exception {
        GroupProfileChatInfoActivity info = groupInfo("5001", "一年级(1)班");
        info.findViewById(R.id.group_name_layout).performClick();
        Intent renameIntent = waitForStarted(info);
        Activity rename = open(RenameGroupActivity.class, renameIntent);
        EditText name = (EditText) rename.findViewById(R.id.name_edit_text);
        assertEquals("一年级(1)班", name.getText().toString());
        name.setText("");
        rename.findViewById(R.id.btn_save).performClick();
        // An empty name sets an error on the field and is not sent, so the screen stays open for
        // the second attempt.
        assertNotNull(name.getError());                               // an empty name is not sent
        name.setText("一年级一班家长群");
        rename.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> rename.isFinishing());
        shadowOf(info).receiveResult(renameIntent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("一年级一班家长群", text(info, R.id.group_name));
        assertEquals("一年级一班家长群", new GroupDao().findGroupById(app, "5001").get("g_name"));
        // The rename changes only the name; the stored group_type stays GG, and the server records
        // set_name "1" for the group.
        assertEquals("GG", new GroupDao().findGroupById(app, "5001").get("group_type"));
        JSONObject seen = new JSONObject(post("/group/getGroupProfileForUxin", "user_name", "liming_jz", "group_id", "5001"));
        assertEquals("一年级一班家长群", seen.getString("name"));
        assertEquals("1", seen.getString("set_name"));
    }

    @Test
    public void saveAfterRenameInTheSameScreenKeepsTheNewNameAndTheRow() throws Exception {
        String id = new JSONObject(post("/group/createGroupForUxin", "user_name", "wanglaoshi",
                "school_id", "1001", "user_ids", "3001,3002")).getString("id");
        // The first opening fetches the group and stores it locally, so the second opening reads
        // it from the database, which is the case this test covers.
        groupInfo(id, "群聊").finish();                // stores the group: the next opening reads it locally
        GroupProfileChatInfoActivity info = groupInfo(id, "群聊");
        rename(info, "春游群");
        info.findViewById(R.id.switch_save).performClick();
        waitUntil(() -> "1".equals(new GroupDao().findGroupById(app, id).get("save")));
        assertEquals("春游群", new GroupDao().findGroupById(app, id).get("g_name"));
        // Saving after the rename must not overwrite the new name with an older copy, and
        // members_count stays 3: the creator plus the two members given at creation.
        assertEquals("3", new GroupDao().findGroupById(app, id).get("members_count"));
    }

    @Test
    public void saveSwitchTakesGroupOutOfAndBackIntoMyGroups() throws Exception {
        GroupProfileChatInfoActivity info = groupInfo("5001", "一年级(1)班");
        Switch save = (Switch) info.findViewById(R.id.switch_save);
        assertTrue(save.isChecked());
        save.performClick();
        waitUntil(() -> "0".equals(new GroupDao().findGroupById(app, "5001").get("save")));
        // Turning the switch off changes only this user's flag: the server reports save "0" for
        // this account while another member still sees "1".
        assertEquals("0", groupOf("wanglaoshi", "5001").getString("save"));
        assertEquals("1", groupOf("liming_jz", "5001").getString("save"));
        Activity mine = open(FriendsWoDeQunZuActivity.class, new Intent());
        ListView groups = ((PullToRefreshListView) mine.findViewById(R.id.msg_list)).getRefreshableView();
        // Waiting for the other group to appear shows the list has loaded, so the missing 5001 row
        // is a real absence and not a load still in progress.
        waitUntil(() -> texts(groups).contains("示范小学教师"));
        assertFalse(texts(groups).contains("一年级(1)班"));
        save.performClick();
        waitUntil(() -> "1".equals(new GroupDao().findGroupById(app, "5001").get("save")));
        assertEquals("1", groupOf("wanglaoshi", "5001").getString("save"));
    }

    @Test
    public void creatorRemovesMemberAndDissolvesGroupAndMemberQuits() throws Exception {
        String own = new JSONObject(post("/group/createGroupForUxin", "user_name", "wanglaoshi",
                "school_id", "1001", "user_ids", "3001,3002")).getString("id");
        GroupProfileChatInfoActivity info = groupInfo(own, "群聊");
        GridView grid = (GridView) info.findViewById(R.id.gridViewMember);
        // The creator's grid has a "del" cell; clicking it enters removal mode, and the next click
        // on a member removes that member.
        grid.performItemClick(null, cell(grid, "del"), 0);
        grid.performItemClick(null, cell(grid, "3001"), 0);
        waitUntil(() -> cell(grid, "3001") < 0);
        assertEquals("[2001, 3002]", sortedMembers("zhaoyi_jz", own));
        info.findViewById(R.id.delete_and_exit_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> info.isFinishing());
        assertEquals(ChatDetailActivity.existChatDetailActivity, shadowOf(info).getResultCode());
        // For the creator the same button dissolves the group: it is gone locally, and the server
        // answers members' queries with an error.
        assertNull(new GroupDao().findGroupById(app, own));
        assertTrue(post("/group/getGroupProfileForUxin", "user_name", "zhaoyi_jz", "group_id", own).contains("\"error\""));

        // a group a parent made: the teacher can only leave it
        String theirs = new JSONObject(post("/group/createGroupForUxin", "user_name", "liming_jz",
                "school_id", "1001", "user_ids", "2001,3002")).getString("id");
        GroupProfileChatInfoActivity other = groupInfo(theirs, "群聊");
        // The viewer did not create this group, so there is no "del" cell and the button only
        // takes the viewer out of the group.
        assertTrue(cell((GridView) other.findViewById(R.id.gridViewMember), "del") < 0);
        other.findViewById(R.id.delete_and_exit_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> other.isFinishing());
        assertEquals("[3001, 3002]", sortedMembers("liming_jz", theirs));
    }

    @Test
    public void chatTabPlusOpensTheAddMenu() throws Exception {
        Intent group = groupChatFromAddMenu(open(ChatListActivity.class, new Intent()));
        assertEquals(GroupTreeActivity.class.getName(), group.getComponent().getClassName());
    }

    @Test
    public void nextUsersSignInAfterLogoutDropsTheCachedContactTree() throws Exception {
        FriendsActivity friends = open(FriendsActivity.class, new Intent());
        friends.findViewById(R.id.btn_right2).performClick();          // 更新通讯录 caches the tree
        // Pressing btn_right2 refreshes the address book and fills the tree cache, which a polled
        // non-null read confirms.
        waitUntil(() -> GroupTreeDao.getInstance().getGrouptreeDataFromCache(app) != null);
        // Removing a member on the server means a fresh sync lacks him; if the cached tree
        // survived logout, the next user's picker would still list him.
        post("/group/quit", "user_name", "zhaoer_jz", "group_id", "5003");  // the next sync has him no more
        Activity settings = open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.logout_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> settings.isFinishing());
        signIn("liming_jz", "111111");
        GroupTreeActivity picker = picker(9, null);
        check(picker, "赵一家长");
        assertFalse(texts((ListView) picker.findViewById(R.id.code_list)).contains("赵二家长"));
    }

    @Test
    public void addMenuOpensGroupChatPickerAndScanResult() throws Exception {
        Activity home = open(HomeActivity.class, new Intent());
        Intent group = groupChatFromAddMenu(home);
        assertEquals(GroupTreeActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(9, group.getIntExtra("message_type", 0));

        // The camera permission is granted first so the scan item opens ZbarActivity instead of
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.image_btn_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.saoyisao).performClick();
        Activity scan = open(ZbarActivity.class, waitForStarted(home));
        ((EditText) scan.findViewById(R.id.txtScanResult)).setText("班级码 100101");
        scan.findViewById(R.id.btn_ok).performClick();
        Activity result = open(QrFinderResultActivity.class, waitForStarted(scan));
        assertTrue(shadowOf((android.webkit.WebView) result.findViewById(R.id.scan_result_webview))
                .getLastLoadDataWithBaseURL().data.contains("班级码 100101"));
    }

    // ------------------------------------------------------------------ driving the screens

    private GroupTreeActivity picker(int messageType, String groupId) {
        // The title is fixed; message_type sets the picker's mode (9 to start a chat, 10 to add
        // members, 6 for notice recipients, as used here).
        Intent intent = new Intent().putExtra("title", "选择联系人").putExtra("message_type", messageType);
        if (groupId != null) {
            intent.putExtra("groupId", groupId);
        }
        GroupTreeActivity picker = open(GroupTreeActivity.class, intent);
        // The tree is built after the screen opens, so the picker is returned only once the list
        // has an adapter.
        waitUntil(() -> ((ListView) picker.findViewById(R.id.code_list)).getAdapter() != null);
        return picker;
    }

    /** Opens the groups down to the person's row and ticks its box. */
    private static void check(GroupTreeActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.code_list);
        // Each round first looks for the person and then expands one collapsed group; the fifth
        // round's expansion is never searched, so a person must be reachable within four
        // expansions.
        for (int round = 0; round < 5; round++) {
            ListAdapter a = list.getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                Node n = (Node) a.getItem(i);
                if (n.getData() instanceof Friend && name.equals(((Friend) n.getData()).getRealName())) {
                    // The checkbox is clicked on a freshly built row view, which relies on the
                    // adapter wiring the box's listener as it builds the row.
                    a.getView(i, null, list).findViewById(R.id.chbSelect).performClick();
                    return;
                }
            }
            for (int i = 0; i < a.getCount(); i++) {
                Node n = (Node) a.getItem(i);
                if (n.getData() instanceof FriendGroup && !n.isExpanded() && !n.isLeaf()) {
                    // Clicking a collapsed, non-leaf group expands it, adding its children to the
                    // adapter for the next round's search.
                    list.performItemClick(null, i, i);
                    break;
                }
            }
        }
        throw new AssertionError(name + " not in the picker: " + texts(list));
    }

    /** The group's chat info screen, opened as the chat screen opens it. */
    private GroupProfileChatInfoActivity groupInfo(String groupId, String groupName) {
        GroupProfileChatInfoActivity info = open(GroupProfileChatInfoActivity.class,
                new Intent().putExtra("group_id", groupId).putExtra("group_name", groupName));
        // A non-empty name shows the group has loaded, whether from the server or from the
        // database.
        waitUntil(() -> ((TextView) info.findViewById(R.id.group_name)).getText().length() > 0);
        return info;
    }

    /** Presses the title bar's "+" and picks 发起群聊 in the menu it shows; returns what that starts. */
    private Intent groupChatFromAddMenu(Activity a) throws Exception {
        a.findViewById(R.id.image_btn_right).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.group_chat).performClick();
        // The caller gets the intent the menu item started, so each test checks the target screen
        // and its extras.
        return waitForStarted(a);
    }

    /** Renames the group on its rename screen, opened from the info screen, and hands the result back. */
    private void rename(GroupProfileChatInfoActivity info, String name) throws Exception {
        info.findViewById(R.id.group_name_layout).performClick();
        Intent intent = waitForStarted(info);
        Activity rename = open(RenameGroupActivity.class, intent);
        ((EditText) rename.findViewById(R.id.name_edit_text)).setText(name);
        rename.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> rename.isFinishing());
        // Passes the rename screen's result back by hand, as Robolectric does not deliver it, so
        // the info screen updates its name and stored copy.
        shadowOf(info).receiveResult(intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClassName(app, type.getName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs pending main-thread tasks so the work each screen starts in onCreate or onResume
        // has begun before the caller reads it.
        idle();
        return activity;
    }

    private static ListView listOf(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of every row the list's adapter makes. */
    private static List<String> texts(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        // A null adapter yields an empty list, so waitUntil conditions built on texts() read false
        // instead of throwing.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            collect(a.getView(i, null, list), out);
        }
        return out;
    }

    /** The texts of the list's first row on the screen, once the list is laid out. */
    private static List<String> firstShown(ListView list) {
        // Advancing the main looper by 100 ms lets a pending scroll and layout run before the
        // first visible position is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        List<String> row = new ArrayList<String>();
        collect(list.getAdapter().getView(list.getFirstVisiblePosition(), null, list), row);
        return row;
    }

    private static int positionOf(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            List<String> row = new ArrayList<String>();
            collect(a.getView(i, null, list), row);
            if (row.contains(text)) {
                return i;
            }
        }
        // Failing with every row's texts shows what the list held when the row was missing.
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static void collect(View v, List<String> out) {
        // Only visible TextViews are collected, and Button and other TextView subclasses count
        // too; children of a hidden group are still visited, because visibility is checked on
        // TextViews only.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Grid position of the member (or the "add"/"del" cell), -1 when absent. */
    private static int cell(GridView grid, String userId) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every cell's item is a Friend, and the "add" and "del" cells are told apart by those
            // user ids.
            if (userId.equals(((Friend) grid.getAdapter().getItem(i)).getUserId())) {
                return i;
            }
        }
        return -1;
    }

    private static String sortedMembers(String viewer, String groupId) throws Exception {
        List<String> members = ids(new JSONObject(post("/group/getGroupProfileForUxin", "user_name", viewer,
                "group_id", groupId)).getJSONArray("members"));
        Collections.sort(members);
        return members.toString();
    }

    private static List<String> ids(JSONArray members) throws Exception {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < members.length(); i++) {
            out.add(members.getJSONObject(i).getString("id"));
        }
        return out;
    }

    /** The group as the user's next address-book sync gets it (url_joined_groups). */
    private static JSONObject groupOf(String user, String groupId) throws Exception {
        String time = String.valueOf(System.currentTimeMillis());
        // The request is signed as the app signs it, so the password must match the account signed
        // in above; only two passwords are told apart, by user name.
        String password = "wanglaoshi".equals(user) ? "123456" : "111111";
        // The current time in milliseconds is sent in the time field and also goes into the
        // signature.
        JSONArray groups = new JSONObject(post("/group/joinedGroups", "user_name", user, "device_identifier", "t",
                "time", time, "security_sign", Auth.sign(user, password, "t", time))).getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groupId.equals(groups.getJSONObject(i).getString("id"))) {
                return groups.getJSONObject(i);
            }
        }
        throw new AssertionError(groupId + " not among " + user + "'s groups");
    }

    /** A form POST to the API stand-in, as another member's app would make it. */
    private static String post(String path, String... kv) throws Exception {
        // kv alternates keys and values, forming the request's form fields.
        return TestSupport.postForm(path, "", kv);
    }

    private static void waitUntil(Callable<Boolean> condition) {
        // Up to 200 rounds of idling and a 50 ms sleep, about 10 seconds plus idling time, before
        // giving up.
        for (int i = 0; i < 200; i++) {
            idle();
            try {
                // A condition that throws, such as on a null adapter or view, counts as not met
                // yet and is tried again.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            sleep();
        }
        // The latest toast goes into the failure message, since screens report server errors that
        // way.
        throw new AssertionError("timed out; toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt flag the catch cleared, so the interrupt is not lost to the
            // caller.
            Thread.currentThread().interrupt();
        }
    }
}
