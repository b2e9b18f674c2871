/*
 * Model contract for notice publishing: a deferred server publish that emits the stored theme,
 * plus a local save and one draft slot to save, read and delete.
 */
package com.obteria.macyandlarry.business.notice.publish;

import com.obteria.macyandlarry.business.base.Model;
import com.obteria.macyandlarry.entity.MessageTheme;

import rx.Observable;

public interface NoticePublishModel extends Model {

     Observable<MessageTheme> publish(MessageTheme messageTheme);


     boolean save(MessageTheme messageTheme);


     boolean saveDraft(MessageTheme messageTheme);


     MessageTheme getDraft();


     void delDraft();
}
