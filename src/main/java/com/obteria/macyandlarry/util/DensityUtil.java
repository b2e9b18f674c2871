package com.obteria.macyandlarry.util;

/**
 * 屏幕密度换算(与公共库 com.valrivel.common.utils.DensityUtil 同一实现)
 */
public class DensityUtil extends com.valrivel.common.utils.DensityUtil {
}
