/*
 * Builds a share model, replacing an empty title, description or link with the app's default
 * strings.
 */
package com.zenvirix.carguard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.albetia.hhbaseutils.model.ShareModel;
import com.zenvirix.carguard.R;

/**
 * 分享相关
 */

public class ShareUtils {
    public static ShareModel buildShareParams(Context context, String title, String content, String url, String thumPath, Bitmap bitmap) {
        ShareModel Param = new ShareModel();
        // 标题
        Param.setTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name): title);
        // 内容
        Param.setDescription(TextUtils.isEmpty(content) ? context.getString(R.string.share_desc) : content);
        // URL
        Param.setLinkUrl(TextUtils.isEmpty(url) ? context.getString(R.string.share_link_url) : url);
        if (!TextUtils.isEmpty(thumPath)) {
            Param.setImagePath(thumPath);
        }
        if (bitmap != null) {
            Param.setBitmap(bitmap);
        }
        // When neither an image path nor a bitmap is given, the bundled share logo is decoded and
        // used as the image. When both are given, both are set on the model.
        if (TextUtils.isEmpty(thumPath) && bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_logo);
            Param.setBitmap(bitmap);
        }
        return Param;
    }
}
