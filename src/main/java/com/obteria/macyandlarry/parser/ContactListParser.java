/*
 * Builds the contact list from a response's normal_friends array, parsing each entry with
 * FriendParser. The result is an outer group holding a single element, the group of friends; a
 * helper that reads a groups array with FriendGroupParser is also defined here.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.ApplicationEntity;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;

import org.json.JSONArray;
import org.json.JSONObject;

/** 通讯录列表数据 */
public class ContactListParser extends AbstractParser<Group<ApplicationEntity>> {

    @Override
    public Group<ApplicationEntity> parse(JSONObject json) {
        Group<ApplicationEntity> Resource = null;
        try {
            Resource = new Group<ApplicationEntity>();
            // The friends group is added as one item, so the returned group has one element and
            // the friends sit inside it.
            Resource.add(parserFriends(json));
        } catch (Exception e) {
            e.printStackTrace();
            // An exception reaching here yields null rather than a partial result, though
            // parserFriends catches its own errors first.
            Resource = null;
        }
        return Resource;
    }

    /**
     * 帅选群组
     * 
     * @param json
     * @return
     */
    private Group<FriendGroup> parserFriendsGroup(JSONObject json) {
        Group<FriendGroup> gp = null;
        try {
            gp = new Group<FriendGroup>();
            FriendGroupParser ugp = new FriendGroupParser();
            // A missing groups key throws inside the try, so an empty group is returned; an error
            // mid-loop keeps the groups added so far.
            JSONArray jaGroups = json.getJSONArray("groups");
            for (int i = 0; i < jaGroups.length(); i++) {
                gp.add(ugp.parse(jaGroups.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gp;
    }

    /**
     * 好友群组
     * 
     * @param json
     * @return
     */
    private Group<Friend> parserFriends(JSONObject json) {
        Group<Friend> friends = null;
        try {
            friends = new Group<Friend>();
            FriendParser fp = new FriendParser();
            // If normal_friends is absent, getJSONArray throws and is caught, so an empty group is
            // returned; a failure partway keeps the earlier friends.
            JSONArray jaFriends = json.getJSONArray("normal_friends");
            for (int i = 0; i < jaFriends.length(); i++) {
                friends.add(fp.parse(jaFriends.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friends;
    }

}
