/*
 * Stand-in for the school server's home-page content endpoint (url_get_ads): the banner ads and
 * the news channels of the home tab, as stored, and each ad's picture at its address (a plain one-colour
 * placeholder, as uploaded art would be). Not part of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonArray;
import com.obteria.standin.Json;
import com.obteria.standin.Seed.AdRec;
import com.obteria.standin.Seed.ChannelRec;
import com.obteria.standin.Store;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import javax.imageio.ImageIO;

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
        int n = 0;
        for (AdRec a : store.ads()) {
            final byte[] picture = picture(new Color[] {Color.ORANGE, Color.CYAN, Color.PINK}[n++ % 3]);
            api.route(URI.create(a.image_url).getPath(), new Endpoint() {
                @Override
                public Reply handle(Request req) {
                    return Reply.bytes("image/png", picture);
                }
            });
        }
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

    private static byte[] picture(Color color) {
        BufferedImage image = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 24);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
