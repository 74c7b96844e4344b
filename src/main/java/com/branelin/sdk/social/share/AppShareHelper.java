/*
 * Static helpers used when sharing, none of which keep state. They expose a local file to another
 * app through a content URI, check whether the two messaging apps are installed, pick a share
 * image whose download is already cached, and send one analytics event per share result.
 * randomValidMediaBean only finds images the ImageDownloader has cached beforehand, and
 * logAppShare reads the current invite activity from AppShareManager.
 */
package com.branelin.sdk.social.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import branelin.androidx.core.content.FileProvider;

public class AppShareHelper {

    // 如果想允许第三方应用从自己的content://scheme访问到私有文件必须要依赖FileProvider才能实现
    // 解决方式就是写一个FileProvider实现文件的封装 FileProvider是ContentProvider的子类主要是通过content://scheme
    public static String getFileUri(Context context, String targetPkg, File file) {
        if (file != null && file.exists()) {
            // The authority must match the one the FileProvider is registered under, otherwise
            // getUriForFile throws IllegalArgumentException.
            String authority = context.getPackageName() + ".AppShareProvider";
            Uri uriForFile = FileProvider.getUriForFile(context, authority, file);
            // Read access is granted only to targetPkg and only for this URI; without it the
            // receiving app cannot open the content URI.
            context.grantUriPermission(targetPkg, uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uriForFile.toString();
        }
        // A null file, or one that is not on disk, yields null instead of a URI.
        return null;
    }

    /*
     * 判断微信是否安装
     * */
    public static boolean isWeChatAppInstalled(Context context, IWXAPI api) {
        // The handle's own check comes first; if it says no, every installed package is scanned
        // for com.tencent.mm, compared ignoring case.
        if (api.isWXAppInstalled()) {
            return true;
        } else {
            List<PackageInfo> listPg = context.getPackageManager().getInstalledPackages(0);
            if (listPg != null) {
                for (int i = 0; i < listPg.size(); i++) {
                    if (listPg.get(i).packageName.equalsIgnoreCase("com.tencent.mm")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isQQAppInstalled(Context context, Tencent mTencent) {
        boolean bResult = false;
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share"));
        PackageManager pm = context.getPackageManager();
        if (!pm.queryIntentActivities(intent, 0).isEmpty()) {
            return true;
        } else {
            List<PackageInfo> listPg = context.getPackageManager().getInstalledPackages(0);
            if (listPg != null) {
                for (int i = 0; i < listPg.size(); i++) {
                    PackageInfo item = listPg.get(i);
                    if (item.packageName.equals("com.tencent.mobileqq")) {
                        bResult = true;
                    }
                }
            }
        }
        if (bResult) return true;
        return mTencent.isQQInstalled(context);
    }

    // 从图片已缓存的 mediaList 中随机选择一个
    public static AppShareV2Bean.MediaBean randomValidMediaBean(ImageDownloader downloader, List<AppShareV2Bean.MediaBean> mediaList) {
        // A media entry counts as cached when an ImageDownloadBean built from its mid and imageUrl
        // is in the cache set, so the match depends on ImageDownloadBean equality. With three
        // entries of which two are cached, validList holds two and nextInt(2) returns index 0 or
        // 1.
        final Set<ImageDownloadBean> cacheSet = downloader.getImageCacheSet();
        final int cacheSize = cacheSet.size();
        if (cacheSize == 0) { // 没有缓存命中 → 返回空
            return null;
        }
        // 有缓存的 mediaList
        List<AppShareV2Bean.MediaBean> validList = new ArrayList<>(cacheSize);
        for (AppShareV2Bean.MediaBean mediaBean : mediaList) {
            if (cacheSet.contains(new ImageDownloadBean(mediaBean.getMid(), mediaBean.getImageUrl()))) {
                validList.add(mediaBean);
            }
        }
        if (validList.size() == 0) { // 没有缓存命中 → 返回空
            return null;
        }
        // 有缓存 → 随机返回一个
        return validList.get(new Random().nextInt(validList.size()));

    }

    /**
     * 分享结果埋点
     *
     * @param entrance         发起分享的入口
     * @param channel          分享渠道
     * @param shareTimeStamp   分享耗时
     * @param data             分享数据
     * @param selectedBean     mid 埋点
     * @param braneLinSDKError 分享错误
     */
    public static void logAppShare(final String entrance, final String channel, long shareTimeStamp, BranelinSDKBaseShareData data, AppShareV2Bean.MediaBean selectedBean, BranelinSDKError braneLinSDKError) {
        // The map is filled in the initializer block of an anonymous HashMap subclass. Media
        // fields are added only when an image was chosen, and error fields only when an error is
        // passed.
        JMData.onEvent("app_share", new HashMap<String, Object>() {
            {
                if (selectedBean != null) {
                    put("mid", selectedBean.getMid());
                    put("imageUrl", selectedBean.getImageUrl());
                    put("template", selectedBean.getTemplate());
                }
                put("share_channel", channel);
                put("share_entry", entrance);
                put("text", data.getDescription());
                put("title", data.getTitle());
                put("is_success", braneLinSDKError == null ? "1" : "0"); // 1 为成功， 0 为失败
                put("activity_type", data.getActivityType().getValue());
                put("share_type", data.getMediaType().getName());
                put("scene", data.getShareScene().getName());
                if (braneLinSDKError != null) {
                    put("error_code", String.valueOf(braneLinSDKError.getClientCode()));
                    put("error_msg", braneLinSDKError.getClientMessage());
                }
                // inviteId is added only for the invite activity type and only when
                // AppShareManager returns an activity for it.
                if (data.getActivityType() == BranelinSDKInviteShareActivityBean.ActivityType.invite) {
                    BranelinSDKInviteShareActivityBean shareActivity = AppShareManager.getInstance().getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.invite);
                    if (shareActivity != null) {
                        put("inviteId", shareActivity.getActivityName());
                    }
                }
                // Integer division turns milliseconds into whole seconds, so 2500 becomes 2 and
                // anything under 1000 becomes 0.
                put("real_share_time", shareTimeStamp / 1000);
            }
        });
    }
}
