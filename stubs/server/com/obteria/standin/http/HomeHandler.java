/*
 * Stand-in for the school server's home-page content endpoint (url_get_ads): the banner ads and
 * the news channels of the home tab, as stored. Not part of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonArray;
import com.obteria.standin.Json;
import com.obteria.standin.Seed.AdRec;
import com.obteria.standin.Seed.ChannelRec;
import com.obteria.standin.Store;

/**
 * Caller: UserApi.getAds (HomeActivity), POST version=0, read by Gson as HomeInfo
 * {"ads_info":[{image_url,content_url}],"channels2":[{url,sub_channels:[{title}]}]}.
 */
public class HomeHandler {

    private final Store store;

    public HomeHandler(Store store) {
        this.store = store;
    }

    public void register(ApiServer api) {
        api.route("/ads/getAds", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                String version = req.require("version");
                if (!version.matches("\\d+")) {
                    throw new ApiError(ApiError.PARAM, "version 不正确");
                }
                JsonArray ads = new JsonArray();
                for (AdRec a : store.ads()) {
                    ads.add(Json.obj("image_url", a.image_url, "content_url", a.content_url));
                }
                JsonArray channels = new JsonArray();
                for (ChannelRec c : store.channels()) {
                    JsonArray subs = new JsonArray();
                    for (String t : c.titles) {
                        subs.add(Json.obj("title", t));
                    }
                    channels.add(Json.obj("url", c.url, "sub_channels", subs));
                }
                return Reply.json(Json.obj("ads_info", ads, "channels2", channels));
            }
        });
    }
}
