/*
 * Model contract with two deferred server calls, one urging homework and one reminding about a
 * notice, each emitting the server's Message.
 */
package com.obteria.macyandlarry.business.notice.urginghw;

import com.obteria.macyandlarry.business.base.Model;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;

import rx.Observable;

public interface THWUrgingHwModel extends Model {

    Observable<Message> urgingHW(HWContent hwContent);

    Observable<Message> remindNotice(MessageTheme messageTheme);
}
