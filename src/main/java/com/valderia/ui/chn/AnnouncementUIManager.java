/*
 * Keeps the most recently shown V1 and V2 announcement helpers and forwards close and
 * progress-view calls to them. Each show call replaces the stored reference with the helper that
 * the static showDialog returns. The other calls do nothing until a matching dialog has been
 * shown.
 */
package com.valderia.ui.chn;

import android.content.Context;

import com.valderia.announcement.event_bus.ShowUIV1Info;
import com.valderia.announcement.event_bus.ShowUIV2Info;
import com.valderia.announcement.inner.AnnouncementInfo;
import com.valderia.announcement.inner.AnnouncementInfoV2;

public class AnnouncementUIManager {
    AnnouncementUIHelper apkUpdateUIHelper;
    AnnouncementUIHelperV2 apkUpdateUIHelperV2;

    public void showUIV1Dialog(ShowUIV1Info showUIV1Info){

        // The V1 dialog can be cancelled exactly when the info is not marked mandatory.
        AnnouncementInfo apkUpdateInfo = showUIV1Info.getApkUpdateInfo();
        apkUpdateUIHelper = AnnouncementUIHelper.showDialog( showUIV1Info.getContext(),!apkUpdateInfo.isIs_mandatory(),
                apkUpdateInfo.getMessage_url(),showUIV1Info.getActionListener(),showUIV1Info.getCancelListener(),
                showUIV1Info.getCreateListener());
    }

    public void showUIV2Dialog(ShowUIV2Info showUIV2Info){

        AnnouncementInfoV2 apkUpdateInfoV2 = showUIV2Info.getApkUpdateInfoV2();
        apkUpdateUIHelperV2 = AnnouncementUIHelperV2.showDialog(  showUIV2Info.getContext(),apkUpdateInfoV2,
                showUIV2Info.getActionListener(),showUIV2Info.getCancelListener(),
                showUIV2Info.getCreateListener());
    }



    /**
     * The reference is kept after remove(), so repeated calls reach the same helper again.
     */
    public void closeUIV2Dialog(){
        if(apkUpdateUIHelperV2!=null){
            apkUpdateUIHelperV2.remove();
        }
    }




    public void initV1ProgressView(Context context){
        if(apkUpdateUIHelper!=null){
            apkUpdateUIHelper.initProgressView(context);
            apkUpdateUIHelper.setCancelAble(false);
        }
    }

    /**
     * After the progress view is set up, cancelling is turned off; for V2 this hides the close
     * button through initBtn.
     */
    public void initV2ProgressView(Context context){
        if(apkUpdateUIHelperV2!=null){
            apkUpdateUIHelperV2.initProgressView(context);
            apkUpdateUIHelperV2.setCancelAble(false);
        }
    }

    /**
     * The isForceEmpty argument decides whether the V1 dialog can be cancelled again after its
     * progress view closes.
     */
    public void closeV1ProgressView(boolean isForceEmpty){
        if(apkUpdateUIHelper!=null){
            apkUpdateUIHelper.closeProgressView();
            apkUpdateUIHelper.setCancelAble(isForceEmpty);
        }
    }

    public void closeV2ProgressView(boolean isForceEmpty){

    }
}
