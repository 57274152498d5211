package com.jalvofen.web.network;

/**
 * 模块库无资源，仅为占位类。
 */
public final class R {
}
