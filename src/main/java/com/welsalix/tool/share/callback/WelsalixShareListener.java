package com.welsalix.tool.share.callback;

/**
 * Receives the outcome of a share started through NeshShareTool.
 */
public interface WelsalixShareListener {
    void onShareSuccess();

    void onShareFail();

    /**
     * The share flow ended without a success or failure to report, for example a closed popup.
     */
    void onFinish();
}
