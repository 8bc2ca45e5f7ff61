/*
 * Records each share outcome as the string success, fail or finish, in the order the callbacks
 * arrive, so tests can compare the whole sequence at once.
 */
package com.welsalix.tool;

import com.welsalix.tool.share.callback.WelsalixShareListener;

import java.util.ArrayList;
import java.util.List;

/** Records what a share reports, in order. */
class RecordingListener implements WelsalixShareListener {
    final List<String> results = new ArrayList<>();

    @Override
    public void onShareSuccess() {
        results.add("success");
    }

    @Override
    public void onShareFail() {
        results.add("fail");
    }

    @Override
    public void onFinish() {
        results.add("finish");
    }
}
