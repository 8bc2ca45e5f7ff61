package com.welsalix.tool.share;

/**
 * What a share carries; see ShareContent for the fields each type reads.
 */
public enum ShareType {
    SHARE_TYPE_TEXT, SHARE_TYPE_BMP, SHARE_TYPE_WEBPAGE, SHARE_TYPE_TEXT_AND_BMP
}
