package com.obteria.macyandlarry.adapter.listener;

import com.obteria.macyandlarry.entity.Message;

/**
 * Per-message callbacks: click and long press on the title and on the picture, plus browse and
 * download actions.
 */
public interface AdapterListener {

    /**
     * 消息标点击
     *
     * @param message
     */
    void subjectClickEvn(Message message);

    /**
     * 消息标长摁
     *
     * @param message
     */
    void subjectLongClickEvn(Message message);

    /**
     * 图片点击
     *
     * @param message
     */
    void pictureClickEvn(Message message);

    /**
     * 图片长摁
     *
     * @param message
     */
    void pictureLongClickEvn(Message message);

    /**
     * 浏览
     *
     * @param message
     */
    void liulanClickEvn(Message message);

    /**
     * 下载
     *
     * @param message
     */
    public void xiazaiClickEvn(Message message);

}
