/*
 * Replaces the process-wide uncaught-exception handler with a singleton that writes each crash's
 * stack trace to a timestamped log file and then ends the process. init must run with a context
 * before any crash, because the handler uses that context for the toast, the restart alarm and the
 * upload. In the default mode, the log text is posted to a crash-report endpoint on a background
 * thread, and a toast shows during a three-second pause before the process is killed. With
 * restartEnabled set, the text is instead passed to a restart activity scheduled through
 * AlarmManager.
 */
package com.zenvirix.carguard.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.albetia.hhbaseutils.AppInfoUtils;
import com.albetia.hhbaseutils.HttpUtils;
import com.albetia.hhbaseutils.PhoneInfoUtils;
import com.zenvirix.carguard.config.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    // CrashHandler实例
    private static CrashHandler instance;
    // 程序的Context对象
    private Context context;
    // 用来存储设备信息和异常信息
    private Map<String, String> params = new HashMap<String, String>();
    // 用于格式化日期,作为日志文件名的一部分
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    // 崩溃日志存放路径
    private String logPath = AppPaths.logPath;
    private String crashInfo = "";
    private Class<? extends AppCompatActivity> restartActivityClass;
    private boolean restartEnabled = false;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * Installs this handler as the default one; the previous default handles what this one does
     * not.
     */
    public void init(Context context) {
        this.context = context;
        // The previous default is kept so that uncaughtException can delegate to it when this
        // handler declines an exception.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException declines only a null throwable, so a real crash takes the else branch.
        // In restart mode, handleException has already called System.exit and does not return
        // here.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            if (!restartEnabled) {
                try {
                    // The pause gives the toast thread started by handleException time to display
                    // before the process is killed.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "error : ", e);
                }
                // 退出程序
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex 异常
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        saveCrashLog(ex);
        if (restartEnabled) {
            // 定时重新启动应用
            Intent intent;
            // Without a chosen activity, the app's launcher intent is used and no crash text is
            // attached. With one, the saved log text goes in the "error" extra and the task is
            // cleared so that activity starts fresh.
            if (restartActivityClass == null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            } else {
                intent = new Intent(context, restartActivityClass);
                intent.putExtra("error", crashInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The alarm is set for the current time, so the restart fires as soon as the process
            // has exited.
            PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent);
            System.exit(1);
        } else {
            // 使用Toast来显示异常信息
            new Thread() {
                @Override
                public void run() {
                    // A Toast needs a thread with a Looper, so this worker prepares one and loops;
                    // the toast can then appear while the crashing thread sleeps.
                    Looper.prepare();
                    Toast.makeText(context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();
        }
        return true;
    }

    private String saveCrashLog(Throwable ex) {
        //收集设备参数信息
        StringBuffer sb = new StringBuffer();
        // Each entry of params is written as key=value on its own line, ahead of the stack trace.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        //收集异常信息
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // The name combines the second-resolution date with the millisecond timestamp, as in
            // crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log, so two crashes within the same second
            // still get separate files.
            String fileName = "crash-" + time + "-" + timestamp + ".log";

            File file = new File(logPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // logPath is joined to the file name with no separator added, so logPath must already
            // end with one.
            File logFile = new File(logPath + fileName);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(logFile);

            try {
                fos.write(sb.toString().getBytes());
                // The upload or the handoff to the restart activity happens only after the write
                // succeeded. If anything above throws, the error is only logged and the method
                // returns null.
                if (restartEnabled) {
                    crashInfo = sb.toString();
                } else {
                    uploadCrashLog(context, sb.toString());
                }
            } finally {
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }
        return null;
    }

    /**
     * Empty text is not sent. Otherwise the post runs on a new thread, so the caller does not wait
     * for the network.
     */
    public void uploadCrashLog(final Context context, final String crashInfo) {
        if (TextUtils.isEmpty(crashInfo)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                postCrashReport(context, crashInfo);
            }
        }).start();
    }

    private String postCrashReport(Context context, String crashInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("project_id", "PROJECT_ID");
        params.put("error", crashInfo);
        // Maker and app version share one field, separated by the literal ==versionName==.
        params.put("phone_makers", PhoneInfoUtils.getPhoneMaker() + "==versionName==" + AppInfoUtils.getVersionName(context));
        params.put("phone_model", PhoneInfoUtils.getPhoneModel());
        // Returns whatever HttpUtils.post returns; uploadCrashLog ignores the result.
        return HttpUtils.post("http://crash-report.example/projectbugadd", params);
    }
}
