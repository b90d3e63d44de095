/*
 * Builds and posts status-bar notifications across an ad's life cycle: the ad itself, download
 * progress, a ready-to-install prompt, a launch prompt after install, and a retry prompt after a
 * failed download. Each show method creates a fresh Notification, looks up the
 * NotificationManager, attaches a PendingIntent and calls notify, storing both in the public
 * fields, which therefore hold whatever the latest call built. Notifications that open an activity
 * pass the AdData and the notification id in the intent's extras, so the opened screen can act on
 * that ad and cancel the entry. showAdNotification may fetch images over the network before
 * posting, and afterwards records a stage for the ad through LogUploader.
 */
package com.midedor.service.ad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.midedor.service.LogUploader;
import com.midedor.service.LongAdsManager;
import com.midedor.service.LongReceiver;
import com.midedor.service.LongView;
import com.midedor.service.MidedorUtils;
import com.midedor.service.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Random;

public final class NotificationHelper {

    // 声明状态栏通知管理器
    public NotificationManager notificationManager;
    /**
     * Last Notification built by any show method; each call replaces it, so it no longer matches a
     * posted entry once another call runs.
     */
    public Notification notification;
    public Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Depth-first search that visits children from last to first and returns the first ImageView
     * it meets. A view that is not a group is returned only if it is itself an ImageView, and null
     * means none was found. It is used to find the icon slot inside the system template layout,
     * whose view ids are not known here.
     */
    private ImageView findImageView(View view) {
        ImageView result = null;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount(); i > 0; i--) {
                result = findImageView(((ViewGroup) view).getChildAt(i - 1));
                if (result != null) return result;
            }
        }
        if (view instanceof ImageView) result = (ImageView) view;
        return result;
    }

    /**
     * 取消状态栏通知
     *
     * @param notificationId 通知id
     */
    public final void cancelNotification(int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /**
     * 显示安装准备完毕后的状态栏通知
     */
    public final void showInstallNotification(AdData ad) {
        // The APK is expected under the download directory, named by the ad's package MD5 with an
        // .apk suffix.
        File apkFile = new File(MidedorUtils.downloadDir + "/"
                + ad.getPkgmd5() + ".apk");
        // Nothing is posted unless the canonical path stays inside the download directory, so a
        // name that resolves elsewhere, for example through "..", is ignored.
        if (!isInDownloadDir(apkFile)) {
            return;
        }
        SimpleDateFormat timeformat = new SimpleDateFormat("HHmmss");
        // With the fixed seed 100, the first nextInt is the same on every call, so the id changes
        // only with the HHmmss part. At 14:30:05 the id is that constant plus 143005, and two
        // calls in the same second get the same id, so the second replaces the first.
        Random random = new Random(100);
        int randnum = Integer.parseInt(timeformat.format(System.currentTimeMillis()));
        final int notificationId = random.nextInt() + randnum;
        notification = new Notification(android.R.drawable.ic_media_play,
                "恭喜~~应用下载完成，点击立即安装", System.currentTimeMillis());
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Uri path = Uri.fromFile(apkFile);
        MidedorUtils.logDebug("sendDownloadedNotification"
                + MidedorUtils.downloadDir + "/" + ad.getPkgmd5() + ".apk");
        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        // The file URI with the package-archive MIME type makes a tap open the system installer
        // for this APK.
        intent1.setDataAndType(path, "application/vnd.android.package-archive");
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 获得PendingIntent传入的参数是(Context context, int requestCode,
        // Intent intent, int flags)
        PendingIntent contextIntent = PendingIntent.getActivity(context, 0,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        // 设置通知栏的标题内容
        notification.setLatestEventInfo(context, ad.getTitle(), "恭喜~~应用下载成功，点击安装使用",
                contextIntent);
        // Auto-cancel removes the entry once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 发出状态栏通知
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 显示安装成功后的状态栏通知
     */
    public final void showInstalledNotification(AdData ad) {
        SimpleDateFormat timeformat = new SimpleDateFormat("HHmmss");
        Random random = new Random(100);
        int randnum = Integer.parseInt(timeformat.format(System.currentTimeMillis()));
        final int notificationId = random.nextInt() + randnum;
        notification = new Notification(android.R.drawable.ic_media_play,
                "恭喜~应用安装成功", System.currentTimeMillis());
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A tap starts the installed app through its launcher intent, looked up by the ad's
        // package name.
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(ad.getPkgname());
        // A package with no launcher activity gets an empty intent, so the entry is still posted.
        if (intent == null) {
            intent = new Intent();
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A unique action per call keeps this intent from matching an earlier one. With request
        // code 0 and FLAG_UPDATE_CURRENT, each notification therefore keeps its own PendingIntent
        // instead of updating another's.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        PendingIntent contextIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 设置通知栏的标题内容
        notification.setLatestEventInfo(context, ad.getTitle(), "应用安装成功，点击启动应用",
                contextIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 发出状态栏通知
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 显示应用下载失败后的状态栏通知
     */
    public final void showDownloadFailedNotification(AdData ad) {
        SimpleDateFormat timeformat = new SimpleDateFormat("HHmmss");
        Random random = new Random(100);
        int randnum = Integer.parseInt(timeformat.format(System.currentTimeMillis()));
        final int notificationId = random.nextInt() + randnum;
        notification = new Notification(android.R.drawable.ic_media_play,
                "抱歉！应用下载意外中断，请点击重新下载", System.currentTimeMillis());
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A tap opens MainActivity carrying the ad and this notification's id in its extras.
        Intent intent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ad", ad); // 把ad放进去
        bundle.putInt("nid", notificationId);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | PendingIntent.FLAG_CANCEL_CURRENT);
        // As in showInstalledNotification, the time-based action keeps another call from
        // overwriting the extras of this PendingIntent.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        PendingIntent contextIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 设置通知栏的标题内容
        notification.setLatestEventInfo(context, ad.getTitle(),
                "抱歉，下载意外中断，请点击重新下载", contextIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 发出状态栏通知
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 通知栏显示下载进度
     */
    public final void showProgressNotification(String adTitle, int progress,
                                         int nid) {
        // Uses the download icon and puts the title and percentage in both the ticker and the
        // body; for example, progress 42 gives a body of "42%".
        notification = new Notification(android.R.drawable.stat_sys_download,
                "下载：" + adTitle + " " + progress + "%",
                System.currentTimeMillis());
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, LongReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        // 设置通知栏的标题内容
        notification.setLatestEventInfo(context, "下载：" + adTitle, progress
                + "%", pendingIntent);
        // The caller supplies nid, so repeated calls with the same id replace the one entry and
        // the percentage updates in place rather than stacking.
        notificationManager.notify(nid, notification);
    }


    /**
     * 显示广告通知
     *
     * @param ad 广告数据
     */
    public final boolean showAdNotification(AdData ad, int interval, boolean note) {
        boolean flag = true;
        SimpleDateFormat timeformat = new SimpleDateFormat("HHmmss");
        int randnum = Integer.parseInt(timeformat.format(System.currentTimeMillis()));
        // The id is the HHmmss time read as a number plus the numeric job id; at 09:30:00 with job
        // id 12 it is 93000 + 12 = 93012. A non-numeric job id throws NumberFormatException before
        // anything is posted.
        final int notificationId = randnum + Integer.parseInt(ad.getJobid());
        MidedorUtils midedorUtils = new MidedorUtils(context);
        notification = new Notification();
        // 显示在通知栏上的标题
        notification.tickerText = ad.getTickertext();
        // 图标下方的时间
        notification.when = System.currentTimeMillis();
        // 通知标题
        String adTitle = ad.getContenttitle();
        // 通知内容
        String adText = ad.getContenttext();
        if (ad.getRecommendType().equals("1")) {
            adText = midedorUtils.getAppLabel() + "为您推荐" + adText;
        } else {
            adText = midedorUtils.getAppLabel() + "为您推荐" + adText;
        }
        // 显示在通知栏上的小图标
        LongAdsManager longAdsManager = LongAdsManager.getInstance();
        // An icon set on LongAdsManager takes priority; zero means none was set, and the platform
        // chat icon is used instead.
        if (longAdsManager.getAdIcon() != 0) notification.icon = longAdsManager.getAdIcon();
        else notification.icon = android.R.drawable.sym_action_chat;
        // 设置默认声音
        if (null != ad.getSound() && ad.getSound().equals("1")) {
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 通知被删除时发送的广播
        Intent intent = new Intent(MidedorUtils.clearAction);
        // Swiping the entry away sends the clearAction broadcast through deleteIntent; only a tap
        // goes to contentIntent.
        PendingIntent contextIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        notification.deleteIntent = contextIntent;

        // Ad type "3" opens LongView and every other type opens MainActivity. Both get the ad and
        // its notification id in their extras, and the time-based action keeps each ad's
        // PendingIntent separate.
        if (ad.getType().equals("3")) {
            Intent intent1 = new Intent(context, LongView.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ad", ad); // 把ad放进去
            bundle.putInt("nid", notificationId);
            intent1.putExtras(bundle);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | PendingIntent.FLAG_CANCEL_CURRENT);
            intent1.setAction(String.valueOf(System.currentTimeMillis()));
            contextIntent = PendingIntent.getActivity(context, 0, intent1,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent1 = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ad", ad); // 把ad放进去
            bundle.putInt("nid", notificationId);
            intent1.putExtras(bundle);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | PendingIntent.FLAG_CANCEL_CURRENT);
            intent1.setAction(String.valueOf(System.currentTimeMillis()));
            contextIntent = PendingIntent.getActivity(context, 0, intent1,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The custom layout and its view ids are looked up by name in the host app's resources, so
        // those names must exist there for the custom templates to show.
        int id = context.getResources().getIdentifier(
                "midedor_ad", "layout",
                context.getPackageName());
        // 0 means the host app has no midedor_ad layout, so the system template is used instead of
        // the custom views.
        if (id != 0) {
            // Template "1" fills the custom layout with the title, the text and an icon fetched
            // from the ad's icon URL.
            if (ad.getContenttpl().equals("1")) {
                RemoteViews rv = new RemoteViews(context.getPackageName(), id);
                rv.setTextViewText(context.getResources().getIdentifier(
                        "midedor_ad_contenttitle", "id",
                        context.getPackageName()), adTitle);
                rv.setTextViewText(context.getResources().getIdentifier(
                        "midedor_ad_contenttext", "id",
                        context.getPackageName()), adText);
                if (ad.getIcon().length() > 0) {
                    try {
                        // The fetch is a blocking read on the calling thread; any failure is
                        // caught, and the icon view keeps its layout default.
                        URL url = new URL(ad.getIcon());
                        InputStream inputStream = url.openConnection().getInputStream();
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        rv.setImageViewBitmap(context.getResources()
                                .getIdentifier("midedor_ad_icon", "id",
                                        context.getPackageName()),
                                bmp);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                notification.contentView = rv;
                notification.contentIntent = contextIntent;
            } else if (ad.getContenttpl().equals("2")) {
                // Template "2" shows a downloaded image in the custom layout, fetched the same way
                // as the icon in template "1".
                RemoteViews rv = new RemoteViews(context.getPackageName(), id);
                if (ad.getImage().length() > 0) {
                    try {
                        URL url = new URL(ad.getImage());
                        InputStream inputStream = url.openConnection().getInputStream();
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        rv.setImageViewBitmap(context.getResources()
                                .getIdentifier("midedor_ad_image", "id",
                                        context.getPackageName()),
                                bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    notification.setLatestEventInfo(context, adTitle, adText,
                            contextIntent);
                }
                notification.contentView = rv;
                notification.contentIntent = contextIntent;
            } else {
                // Any other template uses the system layout that setLatestEventInfo sets up, then
                // inflates that layout to find its ImageView so the ad icon can be placed there by
                // view id.
                MidedorUtils.logDebug("normal text ad");
                notification.setLatestEventInfo(context, adTitle, adText,
                        contextIntent);
                View views = View.inflate(context,
                        notification.contentView.getLayoutId(), null);
                ImageView iv = findImageView(views);
                if (ad.getIcon().length() > 0) {
                    try {
                        URL url = new URL(ad.getIcon());
                        InputStream inputStream = url.openConnection().getInputStream();
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        notification.contentView.setImageViewBitmap(iv.getId(),
                                bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Without the custom layout, every template takes the same system-layout path, wrapped
            // in a try so that a missing ImageView or an inflate failure only skips the icon.
            notification.setLatestEventInfo(context, adTitle, adText,
                    contextIntent);
            try {
                View views = View.inflate(context,
                        notification.contentView.getLayoutId(), null);
                ImageView iv = findImageView(views);
                if (ad.getIcon().length() > 0) {
                    try {
                        URL url = new URL(ad.getIcon());
                        InputStream inputStream = url.openConnection().getInputStream();
                        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        notification.contentView.setImageViewBitmap(iv.getId(),
                                bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // A light value of "1" adds a green LED that blinks 300 ms on and 1000 ms off.
        if (null != ad.getLight() && ad.getLight().equals("1")) {
            MidedorUtils.logDebug("LIGHT_YES");
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags = Notification.FLAG_SHOW_LIGHTS;
        }
        // 发出状态栏通知
        notificationManager.notify(notificationId, notification);
        // 是否显示震动效果
        if (null != ad.getVibrate() && ad.getVibrate().equals("1")) {
            Vibrator vibrator = (Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern is in milliseconds: wait 100, vibrate 200, pause 100, vibrate 200; -1
            // plays it once without repeating.
            long[] pattern = {100, 200, 100, 200};
            vibrator.vibrate(pattern, -1);
        }
        LogUploader upload = new LogUploader(context);
        // After posting, the ad's sid is reported to LogUploader with stage "i".
        upload.updateAdStage(ad.getSid(), "i");
        // flag is never changed, so the method returns true whenever it completes.
        return flag;
    }

    /***
     * 根据id取消通知
     *
     * @param notificationId
     */
    public final void cancelNotificationById(int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(notificationId);
    }

    private static void reserved() {

    }

    /**
     * Both paths are resolved canonically before the prefix test, which removes "." and ".." and
     * follows links; an IOException while resolving counts as outside.
     */
    private static boolean isInDownloadDir(File file) {
        try {
            String base = new File(MidedorUtils.downloadDir).getCanonicalPath();
            // The trailing separator stops a sibling such as /sdcard/dl2/x.apk from passing as
            // inside /sdcard/dl.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
