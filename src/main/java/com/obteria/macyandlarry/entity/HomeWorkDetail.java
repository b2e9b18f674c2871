/*
 * Holds the comments and likes of one item in two lists that start empty, so readers need no null
 * checks unless a list is replaced.
 */
package com.obteria.macyandlarry.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments and likes of one homework or notice, as HomeWorkParser collects them. Both lists start
 * empty so the parser can add to them.
 */
public class HomeWorkDetail {

    public List<ThemeComment> commentList = new ArrayList<ThemeComment>();

    public List<ThemeLike> likeList = new ArrayList<ThemeLike>();
}
