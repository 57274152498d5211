// Stand-in for OpenImage's (com.flyjingfish.openimagelib) MediaType.
package com.flyjingfish.openimagelib.enums;

public enum MediaType {
    IMAGE, VIDEO
}
