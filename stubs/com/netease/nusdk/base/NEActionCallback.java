// Stand-in for the maker's online SDK (com.netease.nusdk), which is not served: the interface
// through which NENativeAdapter hands work back to the game.
package com.netease.nusdk.base;

public interface NEActionCallback {
    void callback(Runnable runnable);
}
