/*
 * Callback the list adapter uses to ask its fragment for a reload.
 */
package com.obteria.macyandlarry.activity.course;

public interface RefreshListener {
	public void refresh();
}
