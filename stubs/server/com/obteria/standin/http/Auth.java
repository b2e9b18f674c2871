/*
 * Stand-in for the school server's credential check: the request signature (security_sign) and
 * the password parameter, checked against the account's stored password. Not part of the app.
 */
package com.obteria.standin.http;

import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * security_sign = SHA1(lower(name) + "_" + SHA1(pwdForm) + "_2_" + device_identifier + "_" + time + "_")
 * (lower-case hex; "2" is the Android client type). The app signs with two password forms:
 * the password as typed (UserApi.doLogin, the legacy MacyAndLarryHttpAPIInvoker calls with the
 * stored password) and its MD5 (BaseApi.getIdentifier → initBasicParams, the legacy sign-in
 * calls). A sign made with either form of the right password passes; any other fails. The
 * user_password parameter is sent as typed (UserApi.doLogin, initBasicParams) or as MD5 (legacy
 * sign-in, APIClient): either form of the right password passes.
 */
public final class Auth {

    private Auth() {
    }

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign the app computes (SHAUtil.generateCode) for one password form. */
    public static String sign(String name, String passwordForm, String deviceIdentifier, String time) {
        String join = (name == null ? "" : name).toLowerCase(Locale.ROOT) + "_" + sha1(passwordForm)
                + "_2_" + deviceIdentifier + "_" + time + "_";
        return sha1(join);
    }

    /** True when sign was made over signName with the user's password (as typed or MD5). */
    public static boolean signMatches(UserRec u, String signName, String deviceIdentifier, String time, String sign) {
        if (sign == null || u.password == null) {
            return false;
        }
        return sign.equalsIgnoreCase(sign(signName, u.password, deviceIdentifier, time))
                || sign.equalsIgnoreCase(sign(signName, md5(u.password), deviceIdentifier, time));
    }

    public static boolean passwordMatches(UserRec u, String given) {
        return given != null && u.password != null
                && (given.equals(u.password) || given.equalsIgnoreCase(md5(u.password)));
    }

    /**
     * The user a request acts for, named by user_name (or user_id when that is all it sends, as
     * getAllUserProfile does; the legacy client then signs over the id). When the request carries
     * security_sign, it must match (with device_identifier and time); when it carries
     * user_password, that must match. signRequired: the app always signs this call.
     */
    public static UserRec caller(Request req, Store store, boolean signRequired) throws ApiError {
        String signName;
        UserRec u;
        if (req.has("user_name")) {
            signName = req.param("user_name");
            u = store.userByName(signName);
        } else if (req.has("user_id")) {
            signName = req.param("user_id");
            u = store.userById(signName);
        } else {
            throw ApiError.missing("user_name");
        }
        if (u == null) {
            throw new ApiError(ApiError.NO_USER, "用户不存在");
        }
        if (req.has("user_password") && !passwordMatches(u, req.param("user_password"))) {
            throw new ApiError(ApiError.BAD_LOGIN, "用户名或密码错误");
        }
        if (req.has("security_sign")) {
            if (!signMatches(u, signName, req.require("device_identifier"), req.require("time"), req.param("security_sign"))) {
                throw new ApiError(ApiError.BAD_LOGIN, "身份验证失败，请重新登录");
            }
        } else if (signRequired) {
            throw ApiError.missing("security_sign");
        }
        return u;
    }
}
