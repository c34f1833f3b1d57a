package com.belretro.im.imapp.interf;

/**
 * 描述: webview 的图片监听
 */

public interface OnWebViewImageListener {
    /**
     * Receives the image URL to preview, not the image itself.
     */
    void showImagePreview(String imgUrl);
}
