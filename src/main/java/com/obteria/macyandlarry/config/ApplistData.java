/*
 * Supplies a fixed list of portal shortcut items; each AppItem has a Chinese title, a drawable, a
 * jump type and a page url. The static initializer fills the list once, when the class is first
 * loaded, so the order of the add calls is the order of the list. appItems is a public, mutable
 * ArrayList shared by every reader.
 */
package com.obteria.macyandlarry.config;

import com.obteria.macyandlarry.entity.AppItem;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

public class ApplistData {

    public static List<AppItem> appItems = new ArrayList<>();

    static {
        // addItems is private and called only here, so each item is added exactly once.
        addItems();
    }

    // third argument is the client custom jump type, -1 for none
    private static void addItems() {
        AppItem zhibo = new AppItem("直播频道", R.drawable.ico_h_zhibo, -1);
        zhibo.url = "http://portal.example/epg/template/template614/zhibo/index.php";
        appItems.add(zhibo);

        AppItem news = new AppItem("新闻资讯", R.drawable.ico_h_xinwen, 4115);
        news.url = "http://portal.example/epg/template/template614/newszx/index.php";
        appItems.add(news);

        // This item's pages live under ysyl/, the same segment as the "ysyl/play.php" entry in
        // URLHelper.INVALID_URL_STRING.
        AppItem yingshi = new AppItem("影视娱乐", R.drawable.ico_h_yingshi, -1);
        yingshi.url = "http://portal.example/epg/template/template614/ysyl/index.php";
        appItems.add(yingshi);

        AppItem tianqi = new AppItem("天气", R.drawable.ico_h_tianqi, -1);
        tianqi.url = "http://portal.example/epg/template/template614/weather/index.php";
        appItems.add(tianqi);

        // Jump type 8738 is shared by the travel, courier, traffic-violation and fuel-price items,
        // while 4115 is used only by news. The external hosts in this list also appear in
        // URLHelper.VALID_DOMAINS.
        AppItem huoche = new AppItem("火车票", R.drawable.ico_h_huoche, 8738);
        huoche.url = "http://m.tieyou.com/";
        appItems.add(huoche);

        AppItem shanglv = new AppItem("商旅服务", R.drawable.ico_h_shanglv, 8738);
        shanglv.url = "http://3g.huyue.com.cn";
        appItems.add(shanglv);

        AppItem kuaidi = new AppItem("快递查询", R.drawable.ico_h_kuaidi, 8738);
        kuaidi.url = "http://portal.example/epg/template/template614/kuaidi/index.php";
        appItems.add(kuaidi);

        AppItem weizhang = new AppItem("违章查询", R.drawable.ico_h_weizhang, 8738);
        weizhang.url = "http://m.weizhang8.cn/";
        appItems.add(weizhang);

        AppItem youjia = new AppItem("今日油价", R.drawable.ico_h_youjia, 8738);
        youjia.url = "http://portal.example/epg/template/template614/oilprice/index.php";
        appItems.add(youjia);

        AppItem caipiao = new AppItem("彩票查询", R.drawable.ico_h_caipiao, -1);
        caipiao.url = "http://portal.example/epg/template/template614/bianmin/ticket.php";
        appItems.add(caipiao);

        AppItem fanyi = new AppItem("在线翻译", R.drawable.ico_h_fanyi, -1);
        fanyi.url = "http://portal.example/epg/template/template614/bianmin/fanyi.php";
        appItems.add(fanyi);

        AppItem jiankang = new AppItem("健康知识", R.drawable.ico_h_jiankang, -1);
        jiankang.url = "http://portal.example/epg/template/template614/bianmin/health.php";
        appItems.add(jiankang);
    }
}
