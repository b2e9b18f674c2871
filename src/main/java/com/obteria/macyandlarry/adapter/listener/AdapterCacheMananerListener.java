package com.obteria.macyandlarry.adapter.listener;

/**
 * Callbacks for a cache list: opening a file by its path and reporting an updated cache size.
 */
public interface AdapterCacheMananerListener {
    /**
     * 打开文件
     *
     * @param path
     */
    void open(String path);

    /**
     * 更新缓存大小
     *
     * @param size
     */
    void updateSize(long size);
}
