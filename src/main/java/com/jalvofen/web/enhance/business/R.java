package com.jalvofen.web.enhance.business;

/**
 * 模块库无资源，仅为占位类。
 */
public final class R {
}
