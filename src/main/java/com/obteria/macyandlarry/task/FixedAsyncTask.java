package com.obteria.macyandlarry.task;

/**
 * 应用包下的固定线程池异步任务，与 com.valrivel.common.async.FixedAsyncTask 是同一个类，
 * 只为保留这个包名而存在，全部行为都在父类中。
 */
public abstract class FixedAsyncTask<Params, Progress, Result>
        extends com.valrivel.common.async.FixedAsyncTask<Params, Progress, Result> {
}
