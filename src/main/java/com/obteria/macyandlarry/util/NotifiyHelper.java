/*
 * Builds and posts a status-bar notification for an incoming Message. showNotification first calls
 * getNotifyItem. That method gets the icon, title and text from getMessageLargeIcon,
 * getMessageTitle and getNotifiyContent. It then switches on the parsed message type to choose the
 * screen to open, a session id and a tab id. Posting is skipped only when that screen is already
 * on top, shows the same session, and the display is on. The session id, parsed to an int, is both
 * the PendingIntent request code and the notification id, so a newer message in one session
 * replaces the older notification.
 */
package com.obteria.macyandlarry.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obteria.business.FriendService;
import com.obteria.macyandlarry.activity.ChatDetailActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.NoticesActivity;
import com.obteria.macyandlarry.activity.TeacherRecommand;
import com.obteria.macyandlarry.activity.course.RequiredCourseActivity;
import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.NotifyItem;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.util.List;

public class NotifiyHelper {

    /**
     * Returns true only when the foreground task's top activity has exactly the fully qualified
     * class name of clazz. A null clazz always gives false, so showNotification does not skip
     * posting on that account.
     */
    public boolean isTopActivity(Context context , Class<? extends Activity>clazz ){
        boolean result = false ;

        if(clazz == null){
            return result ;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just one task, the one in front, and compares its top activity.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        if(tasksInfo.size() > 0){
            ComponentName cName = tasksInfo.get(0).topActivity;

            String newActivityName = cName.getClassName();//包名.类名
            String name = clazz.getName();
            if(name.equals(newActivityName)){
                result = true ;
            }

        }
        return result ;
    }
    /**
     * Compares the candidate id with the session id held on the current user from ProcessUtil. An
     * empty or null candidate never matches, so an item without a session id is always posted.
     */
    public boolean isSameSession( Context ctx  ,String newSessionId ){
        if(TextUtils.isEmpty(newSessionId)){
            return false ;
        }
        String currentSessionId  = ProcessUtil.getUser(ctx).getSessionId() ;
        if(newSessionId.equals(currentSessionId)){
            return true;
        }else{
            return false ;
        }
    }

    /**
     * 屏幕是否在亮屏状态
     * @param ctx
     * @return
     */
    public boolean isScreenOn( Context ctx   ){
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    };

    /**
     * For a teacher, returns true for every type except "5" and "6". For anyone else, returns
     * false for every type. If the user lookup or the comparison throws (for example on a null
     * type), the result falls back to false.
     */
    public boolean isFilterMessage(Context context ,String message_type  ){
        boolean reb    =  false ;
        try {
            boolean isTeacher =  ProcessUtil.getUser(context).isTeacher();
            if(isTeacher){
                ///老师只保留类型 5 和 6 的消息
                if(message_type.equals("5") || message_type.equals("6")){
                    reb = false ;
                }else{
                    return  true ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return reb ;
    }
    /**
     * The text is parseNotifyContent, prefixed with the sender's display name and a colon when
     * sender_id is set. For example, a resolved name "Teacher" and content "hello" give
     * "Teacher:hello". Any exception is swallowed, and whatever text was built so far is returned,
     * starting from the empty string.
     */
    private   String getNotifiyContent(Context context  ,   Message msg  ){
        String text = "" ;
        try {
            if(msg!=null){
                text =       msg.parseNotifyContent() ;
            }
            if (!TextUtils.isEmpty(msg.sender_id)) {
                FriendService friendService = new FriendService() ;
                String sendName = friendService.getSenderName(context, msg.sender_id) ;
                text =sendName+":"+text ;
            }

        } catch (Exception e) {
        }
        return text ;
    }
    public  void showNotification(Context context  , Message msg){
        NotifyItem notifyItem =	getNotifyItem(context,msg) ;
        // All three conditions must hold to skip posting. With the display off, the notification
        // is posted even while the matching chat is open.
        if(isTopActivity(context,notifyItem.targetClazz)&&isSameSession(context, notifyItem.sessionId)&&isScreenOn(context)){
            return ;
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int flag =    PendingIntent.FLAG_UPDATE_CURRENT  ;
        // Using the parsed session id as the request code keeps one PendingIntent per session.
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing one, so a tap opens with the
        // newest message's intent.
        PendingIntent contentIntent
                = PendingIntent.getActivity(context,
                StringUtil.parseInt(notifyItem.sessionId),
                notifyItem.localIntent, flag );

        // Both the sound and vibration switches read true when they were never saved.
        boolean boolshengyin = PreferencesUtils.getBoolean(context, "push_ring_swith",true); //默认声音要提醒
        boolean boolzhendong = PreferencesUtils.getBoolean(context, "push_vibration_swith",true);
        Notification notification  = null  ;
        NotificationCompat.Builder builder =	new NotificationCompat.Builder(context);  

        // When both switches are off, no defaults are set, so the notification neither sounds nor
        // vibrates.
        if(boolshengyin&&boolzhendong){
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }else if(boolshengyin){
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }else if(boolzhendong){
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        // Auto-cancel removes the notification once it is tapped. largeIcon is null for types that
        // map to no icon, and then no large icon is shown.
        notification = builder.setTicker(notifyItem.content)
                .setContentTitle(notifyItem.title)
                .setContentText(notifyItem.content)
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true).setLargeIcon(notifyItem.largeIcon).setContentIntent(contentIntent).getNotification();
        // The same parsed session id is the notification id, so a later message in the same
        // session replaces this notification instead of adding a second one.
        mNotificationManager.notify(StringUtil.parseInt(notifyItem.sessionId), notification);
    }
    /**
     * Types below 5 use the group's name when group_id is set, otherwise the sender's name. With
     * neither id set, the default title stays. Types 5 and up take their title from
     * MsgTypeBiz.getJiaXiaoTitle. If a lookup throws, the default title is kept.
     */
    public String getMessageTitle(Context context,  Message mesage  ){
        String title = "优教通" ;
        int message_type = mesage.message_type;
        int   type = StringUtil.parseInt(mesage.message_type) ;
        try {
            if(type < 5){
                String groupId = mesage.group_id;
                String sendId =  mesage.sender_id ;

                if(!TextUtils.isEmpty(groupId)|| !TextUtils.isEmpty(sendId)){
                    if(TextUtils.isEmpty(groupId)){
                        title = new FriendService().getSenderName(context, sendId) ;
                    }else{
                        title =new GroupDao().findFriendByGroupId(context , groupId).getGroupName() ;
                    }
                }
            }else{
                title =MsgTypeBiz.getJiaXiaoTitle(message_type) ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title ;

    }
    /**
     * Maps the parsed type to a bundled drawable and decodes it. Types 11, 14 and 17 map to none,
     * so resId stays -1 and null is returned. Type 5 picks the teacher or parent recommendation
     * icon from the current user's role.
     */
    public Bitmap getMessageLargeIcon(Context context ,Message mesage ){
        boolean isTeacher = ProcessUtil.getUser(context).isTeacher() ;

        int  resId= -1;
        int   type = StringUtil.parseInt(mesage.message_type) ;
        String groupId = mesage.group_id;
        switch (type) {
            case 7:case 18:resId = R.drawable.zuoye;break;
            case 6:case 8:case 10:resId = R.drawable.tongzhi;break;
            case 11:case 14:case 17:break;
            case 12 : resId =R.drawable.pingantongtouxiang ;break ;
            case 13: resId =R.drawable.xiaoxitixing ;break ;
            case 19:resId =R.drawable.icon_wddzb; break ;
            case 9:resId = R.drawable.zuoye; break;
            case 5:
                resId =isTeacher? R.drawable.ico_recommend_teacher:R.drawable.ico_recommend_parent;
                break;
            default:
                // All other types get the group icon for group chats. One-to-one chats look up the
                // sender's avatar in the image loader's disk cache, keyed by the API base URL
                // joined with the friend's header_image_url.
                if(!TextUtils.isEmpty(groupId)){
                    resId=R.drawable.qunzu ;
                }else{
                    try {
                        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
                        FriendDao dao  =new FriendDao() ;
                        Friend findFriendById = dao.findFriendById(context, mesage.sender_id);
                        File file = diskCache.get(Init.getInstance().getJIEKOU_BASE_URL()+findFriendById.getHeader_image_url()  );
                        if(!FileUtil.isEmptyFile(file)){
                            // Returns the cached avatar at its stored size, bypassing the resource
                            // decode at the end.
                            return BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                        resId = R.drawable.f_default_header ;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return resId == -1 ? null : BitmapFactory.decodeResource(context.getResources(), resId);
    }
    /**
     * Returns null for a null message or one whose id is "-1". Otherwise it fills icon, title and
     * content first. The type switch then overrides the intent, target class, session id and tab
     * id, and for some types the title or content.
     */
    private NotifyItem getNotifyItem(Context ctx  ,   Message message){
        if(message != null && !("-1").equals(message.getMessage_id())){
            NotifyItem notifyItem = new  NotifyItem() ;
            // 7/8/9/17/18 open the chat screen like the chat list does; other branches replace it.
            Intent localIntent = TextUtils.isEmpty(message.group_id) ? new Intent(ctx, ChatDetailActivity.class).putExtra("receiver_id", message.sender_id) : new Intent(ctx, ChatDetailActivity.class).putExtra("group_id", message.group_id);
            int message_type = message.message_type;
            // type is the parsed value that drives the switch. message_type is the int used to
            // build session ids, and the default branch overwrites it.
            int   type = StringUtil.parseInt(message.message_type) ;
            String group_id = message.group_id;
            String senderId =    message.sender_id ;

            notifyItem.largeIcon = getMessageLargeIcon(ctx, message);
            notifyItem.title =  getMessageTitle(ctx, message) ;
            notifyItem.content =getNotifiyContent(ctx,   message) ;

            switch(type){
                default:
                    localIntent = new Intent(ctx, ChatDetailActivity.class);
                    notifyItem.targetClazz = ChatDetailActivity.class ;
                    String groupId  = message.group_id; ;
                    if(!TextUtils.isEmpty(groupId)){
                        localIntent.putExtra("group_id", groupId);
                    }else{
                        localIntent.putExtra("receiver_id", senderId);
                    }
                    notifyItem.checkedId =R.id.main_tab_chat ;
                    // Forcing message_type to 6 gives every chat session the id "6" followed by
                    // the sender or group id. For example, a one-to-one chat from sender "42"
                    // yields "642", while a group chat uses the group id instead.
                    message_type = 6 ;
                    notifyItem.sessionId = TextUtils.isEmpty(group_id)?(message_type+ senderId): (message_type+group_id);
                    break;

                case 6:
                case 12:
                case 13:
                    localIntent = new Intent(ctx, NoticesActivity.class);
                    notifyItem.targetClazz = NoticesActivity.class;
                    notifyItem.checkedId =R.id.main_tab_chat ;
                    // Types 6, 12 and 13 use just the type number as session id, for example "12",
                    // so all messages of one such type share a single notification slot.
                    notifyItem.sessionId = message_type + "";
                    break;
                case 7:
                case 18:
                    notifyItem.checkedId =R.id.main_tab_chat ;
                    // Keeps the chat intent built above. The session id joins type and sender, for
                    // example type 7 from sender "42" gives "742".
                    notifyItem.sessionId = (message_type+senderId) ;
                    break ;
                case 8:
                // Types 8 and 17 keep the chat intent and set no session id, target class or tab
                // id in this switch.
                case 17:
                    break ;
                //学习任务(老师推荐的资源)
                case 11:
                    localIntent = new Intent(ctx, TeacherRecommand.class);
                    notifyItem.targetClazz = TeacherRecommand.class ;
                    notifyItem.checkedId =R.id.main_tab_chat ;
                    notifyItem.sessionId =  message_type + "";
                    break;
                case 14://学生考勤
                    localIntent = new Intent(ctx, MainActivity.class);
                    notifyItem.sessionId = message_type + "";
                    // Type 14 replaces the derived title and uses the raw content without the
                    // sender prefix. Type 20 below also uses the raw content.
                    notifyItem.title ="学生考勤" ;
                    notifyItem.content  = message.content ;
                    notifyItem.checkedId =R.id.main_tab_chat ;
                    break ;
                //选课
                case 19:
                    localIntent = new Intent(ctx, RequiredCourseActivity.class);
                    notifyItem.sessionId =  message_type + "";
                    notifyItem.checkedId =R.id.main_tab_chat ;
                    // Type 19 drops the sender prefix by using parseNotifyContent alone.
                    notifyItem.content = message.parseNotifyContent();
                    break;
                case 20:
                    localIntent = new Intent(ctx, MainActivity.class);
                    notifyItem.sessionId =  message_type + "";
                    notifyItem.content = message.content ;
                    notifyItem.checkedId =R.id.main_tab_chat ;
                    break;
                //推荐专家文章
                case 5:
                    localIntent = new Intent(ctx, ExpertRecommend.class);
                    notifyItem.targetClazz = ExpertRecommend.class ;
                    // Type 5 sets no tab id here.
                    notifyItem.sessionId =  message_type + "";
                    break;
                case 10:
                    localIntent = new Intent(ctx,NoticeHistoryActivity.class);
                    localIntent.putExtra("title", MsgTypeBiz.getJiaXiaoTitle(message_type));
                    notifyItem.targetClazz = NoticeHistoryActivity.class ;
                    notifyItem.checkedId =R.id.main_tab_chat ;
                    notifyItem.sessionId =  message_type + "";
                    break;
                case 9:
                    // Type 9 keeps the chat intent from above and only adds a title extra.
                    localIntent.putExtra("title", MsgTypeBiz.getJiaXiaoTitle(message_type));
                    notifyItem.checkedId =R.id.main_tab_chat ;
                    notifyItem.sessionId =  message_type + "";
                    break;


            }
            // Every returned intent carries the raw message type, session id and tab id as extras,
            // whichever branch built it.
            localIntent.putExtra("message_type",message.message_type);
            localIntent.putExtra("sessionId", notifyItem.sessionId);
            localIntent.putExtra("checkedId", notifyItem.checkedId);
            notifyItem.localIntent = localIntent ;
            return notifyItem ;
        }

        return null;
    }

}
