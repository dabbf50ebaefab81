/*
 * Wraps the app's settings calls to the backend through ApiClient. Each call builds a string map
 * of parameters and returns the response string as received. Device state and feedback go through
 * the private systemRequest overloads, which add the app.system prefix, and the second overload
 * also uploads files. submitFeedback first compresses the selected images to local files and
 * uploads them keyed by their list index.
 */
package com.zenvirix.carguard.base.setting;

import android.content.Context;

import com.albetia.hhbaseutils.FileUtils;
import com.albetia.hhbaseutils.ImageUtils;
import com.zenvirix.carguard.api.ApiClient;
import com.zenvirix.carguard.base.setting.share.ImageItem;
import com.zenvirix.carguard.config.AppPaths;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingApi {
    public static String updateDeviceState(String userId, String deviceToken) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("device_token", deviceToken);
        // Device type is sent as the fixed value "1" on every call.
        params.put("device_type", "1");
        return systemRequest("updatedevicestate", params);
    }

    /**
     * 说明关于相关链接
     */
    public static String getExplainUrl(String explainId) {
        Map<String, String> params = new HashMap<>();
        params.put("explain_id", explainId);
        // Uses the app.system prefix directly instead of through systemRequest.
        return ApiClient.request("app.system/explainsettingurl", params);
    }

    /**
     * 提交反馈
     */
    public static String submitFeedback(String content, String phone, String type, String userId,
                                        List<ImageItem> list, Context context) {
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("feed_back_content", content);
        urlParams.put("tel_phone", phone);
        urlParams.put("feed_back_type", type);
        urlParams.put("user_id", userId);

        // Maps each form key to a local file path. It stays empty when there are no real images,
        // and the empty map is still passed to the upload request.
        Map<String, String> files = new HashMap<>();

        // Entries whose path is "add" are skipped. The rest are compressed into imagePath and
        // keyed by list index, so [a, add, b] uploads keys 0 and 2.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (!"add".equals(list.get(i).getImagePath())) {
                    if (!FileUtils.exists(AppPaths.imagePath)) {
                        FileUtils.createDirectory(AppPaths.imagePath);
                    }

                    // The index keeps names apart for images compressed within one millisecond.
                    String path = AppPaths.imagePath + System.currentTimeMillis() + "_" + i + ".jpg";

                    // Stores the path returned by compressImage for the target path, not the
                    // original image path.
                    files.put("" + i, ImageUtils.getInstance().compressImage(context, list.get(i).getImagePath(), path));
                }
            }
        }

        return systemRequest("addfeedbackinfo", urlParams, files);
    }

    /**
     * 获取分享链接
     */
    public static String getShareUrl() {
        // Sends an empty parameter map rather than null.
        return ApiClient.request("user/sharedownload", new HashMap<String, String>());
    }

    private static String systemRequest(String method, Map<String, String> params) {
        return ApiClient.request("app.system/" + method, params);
    }

    private static String systemRequest(String method, Map<String, String> params, Map<String, String> files) {
        // Same prefix as the other overload, but sends files alongside params in a single upload
        // request.
        return ApiClient.requestWithUploads("app.system/" + method, params, files);
    }
}
