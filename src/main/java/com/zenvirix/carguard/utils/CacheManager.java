/*
 * Measures and deletes the files under a directory, shows the size in a TextView, and reports
 * completion through a progress dialog and toasts. One shared instance keeps the last shown size
 * in cacheSize. clearCache reads that value to refuse a full clear when it is zero, so
 * loadCacheSize is expected to run before clearCache with isAll. Sizing runs in an AsyncTask and
 * deletion runs on a plain thread. Each posts its result back through onPostExecute or the
 * handler.
 */
package com.zenvirix.carguard.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.albetia.hhbaseutils.TipUtils;
import com.zenvirix.carguard.R;

import java.io.File;

public class CacheManager {

    /**
     * Holds the last shown size: kilobytes, or megabytes once the total reached 1024 KB. It is
     * reset to 0 after a full clear.
     */
    private float cacheSize = 0;
    /**
     * The what code of the message that the clearing thread sends to the handler.
     */
    private final int clearedWhat = 0;
    private Dialog dialog;
    private static CacheManager instance;

    private AsyncTask<Void, Void, Long> cacheTask;

    // 单例
    public static CacheManager getInstance() {
        // Created lazily on the first call. Later calls return the same instance, and with it the
        // same cacheSize and handler.
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * loadCacheSize - 计算缓存大小并显示到控件上
     *
     * @param path 要计算的文件目录
     * @param tv   需要绑定的控件
     */
    public void loadCacheSize(final String path, final TextView tv, final Context context) {
        Log.i("devlog_a", "缓存getCacheSize==");
        // Each call replaces cacheTask with a new task. An earlier task that is still running is
        // not cancelled and may still update its own TextView.
        cacheTask = new AsyncTask<Void, Void, Long>() {
            @Override
            protected void onPostExecute(Long cache) {
                showSize(cache);
            }

            @Override
            protected Long doInBackground(Void... params) {
                return calculateInBackground(params);
            }

            // calculateSize returns bytes. Integer division by 1024 gives whole kilobytes and
            // drops the remainder.
            protected Long calculateInBackground(Void... params) {
                // 获取文件大小
                return calculateSize(path) / 1024;
            }

            protected void showSize(Long cache) {
                super.onPostExecute(cache);

                // 任务已取消时不再更新控件
                if (isCancelled()) {
                    return;
                }

                // 根据不同的缓存大小显示单位
                cacheSize = cache;

                String totalCache;
                // Worked example: 3,500,000 bytes give 3417 KB. That is at least 1024, so it
                // becomes 3417/1024 ≈ 3.34 with the MB unit. A total of 500 KB stays as "500.00"
                // with the KB unit.
                if (cacheSize >= 1024) {
                    cacheSize = cacheSize / 1024;
                    // 将结果转成字符串，并保留两位小数
                    totalCache = String.format("%.2f", cacheSize) + context.getString(R.string.Mb);
                } else {
                    totalCache = String.format("%.2f", cacheSize) + context.getString(R.string.kb);
                }

                Log.i("devlog_a", "缓存大小 showSize==" + totalCache);
                tv.setText(totalCache);

            }
        };

        cacheTask.execute();

    }

    /**
     * A Handler created without a Looper argument binds to the thread that creates the
     * CacheManager, so messages from the clearing thread are handled there. It closes the progress
     * dialog, then either updates the TextView or shows a toast, depending on msg.obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            TipUtils.getInstance().dismissProgressDialog();
            super.handleMessage(msg);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (msg.what == clearedWhat) {
                // msg.obj is a TextView after a full clear and a Context otherwise. When it is a
                // Context, the cast throws ClassCastException, and the catch branch shows the
                // success toast instead.
                try {
                    ((TextView) msg.obj).setText(R.string.size_zero);
                    cacheSize = 0;
                } catch (Exception e) {
                    Context context = (Context) msg.obj;
                    TipUtils.getInstance().showToast(context, R.string.clear_success);
                }
            }

        }

    };

    /**
     * clearCache - 启动清除子线程
     *
     * @param path     要清除的文件目录
     * @param tv       需要绑定的控件
     * @param isAll    为true时清除后将控件显示置零，否则提示清除成功
     */

    public void clearCache(final String path, final TextView tv, final Context context, final boolean isAll) {
        // With isAll, a last shown size of zero produces a nothing-to-clear toast and no deletion.
        // Without isAll, clearing always proceeds.
        if (cacheSize == 0 && isAll) {
            TipUtils.getInstance().showToast(context, R.string.no_clear);
            return;
        }

        TipUtils.getInstance().showProgressDialog(context, R.string.clearing);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // This runs off the UI thread. The message is sent only after the whole tree is
                // deleted, so the progress dialog stays up until deletion finishes.
                deleteFile(path);
                tv.setTag(context);
                Message message = handler.obtainMessage();
                message.what = clearedWhat;
                if (isAll) {
                    message.obj = tv;
                } else {
                    message.obj = context;
                }
                handler.sendMessage(message);
            }
        });

        thread.start();

    }

    /**
     * calculateSize - 计算文件大小
     *
     * @return long - 返回大小
     */
    private long calculateSize(String path) {
        // Sums file lengths depth-first. A missing path counts as 0, and a directory contributes
        // only the lengths of the files beneath it.
        long cacheSize = 0;
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                // 递归累加子文件大小，单位为byte
                File[] fileArray = file.listFiles();

                for (int i = 0; i < fileArray.length; i++) {
                    cacheSize += calculateSize(fileArray[i].getAbsolutePath());
                }
            } else {
                cacheSize += file.length();

            }

        }

        return cacheSize;
    }

    /**
     * deleteFile - 删除文件夹下的所有文件
     *
     * @return void
     */

    private void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // Deletes depth-first: children go before their directory, because File.delete fails
            // on a non-empty directory. The directory at path is removed too, and individual
            // delete results are ignored.
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // 如果子目录（文件夹）存在，递归调用自己
                File[] childFile = file.listFiles();
                for (File child : childFile) {
                    deleteFile(child.getAbsolutePath());
                }
                // 子目录中的所有文件删除后再删除目录本身
                file.delete();
            }
        }
    }

}
