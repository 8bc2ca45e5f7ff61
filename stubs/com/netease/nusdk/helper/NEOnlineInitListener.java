// Stand-in for the maker's online SDK (com.netease.nusdk), which is not served.
package com.netease.nusdk.helper;

public interface NEOnlineInitListener {
    void onResponse(String result, String message);
}
