/*
 * Builds the livelock_act_svr record of device and install state. initDefaults zeroes the fields
 * and sets noti_open to 1 when notifications are permitted and to 2 otherwise. fillDeviceInfo then
 * fills in the lock type, navigation bar flag, resolution, diagonal screen size, installed related
 * apps and install time. Every setter returns this so that calls chain.
 */
package com.cmcm.livelock.report;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.helper.NavBarDetector;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.DeviceUtils;
import com.cmcm.livelock.util.PackageUtils;

import java.math.BigDecimal;

public class ActSvrReport extends ReportEvent {

    public ActSvrReport(){
        super("livelock_act_svr");
    }
    /**
     * Runs from the ReportEvent constructor and again after each report, so noti_open is re-read
     * from the current permission state each time.
     */
    @Override
    public void initDefaults() {
        setUnlockType((byte)0);
        setFingerprint((byte)0);
        setVirtualButton((byte)0);
        setFloatviewService((byte)0);
        setAutostartService((byte)0);
        setResolution("");
        setScreenSize("");
        setCmApp("");
        setInstallTime(0);
        setIndex(0);
        setHavePassword((byte) 0);
        setNotiOpen(DeviceUtils.hasNotificationPermission(App.getInstance()) ? (byte)1 : (byte)2);
    }
    public ActSvrReport setUnlockType(byte unlockType) {
        putShort("sys_unlock_type",unlockType);
        return this;
    }

    public ActSvrReport setFingerprint(byte fingerprint) {
        putShort("sys_fingerprint", fingerprint);
        return this;
    }

    public ActSvrReport setHavePassword(byte havePassword) {
        putShort("havepassword", havePassword);
        return this;
    }

    public ActSvrReport setNotiOpen(byte notiOpen) {
        putShort("noti_open", notiOpen);
        return this;
    }

    public ActSvrReport setVirtualButton(byte virtualButton) {
        putShort("virtual_button", virtualButton);
        return this;
    }
    public ActSvrReport setFloatviewService(byte floatviewService) {
        putShort("floatview_service", floatviewService);
        return this;
    }
    public ActSvrReport setAutostartService(byte autostartService) {
        putShort("autostart_service", autostartService);
        return this;
    }
    public ActSvrReport setResolution(String resolution) {
        putString("resolution", resolution);
        return this;
    }
    public ActSvrReport setScreenSize(String screenSize) {
        putString("screensize", screenSize);
        return this;
    }
    public ActSvrReport setCmApp(String cmApp) {
        putString("cm_app", cmApp);
        return this;
    }
    public ActSvrReport setInstallTime(long installTime) {
        putLong("install_time",installTime);
        return this;
    }
    public ActSvrReport setIndex(int index){
        putInt("i",index);
        return this;
    }

    public void fillDeviceInfo(Context context) {
        setUnlockType(ReportUtil.getFromType());
        // Uses the same 1/2 encoding as noti_open.
        setVirtualButton((byte)(NavBarDetector.hasNavigationBar(context) ? 1 : 2));
        String resolution = "";
        String screenSize = "";
        // A failure while measuring leaves any string not yet computed empty; whatever was
        // computed is still written.
        try{
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int dpi = metrics.densityDpi;
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int navigationBarHeight = 0;
            // The navigation bar height is added only on API 19 and later; below that it stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                if (NavBarDetector.hasNavigationBar(App.getInstance().getApplicationContext())){
                    navigationBarHeight = NavBarDetector.getNavigationBarHeight(App.getInstance().getApplicationContext());
                }
            }
            double squareRoot = 0;
            // The bar height is added to height in portrait and to width in landscape before the
            // diagonal is taken. Resolution is written height * width in portrait and width *
            // height in landscape.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                resolution = height + " * " + width;
                // Example: width 1080, height 1794 and a 126 px bar give sqrt(1080² + 1920²) ≈
                // 2202.9 px. At density 3.0 that is 2202.9 / 480 ≈ 4.589, which is stored as
                // "4.6".
                squareRoot = Math.sqrt(Math.pow(width, 2) + Math.pow((navigationBarHeight + height), 2));
            }else {
                resolution = width + " * " + height;
                squareRoot = Math.sqrt(Math.pow((navigationBarHeight + width), 2) + Math.pow(height, 2));
            }
            // diagonal in inches, rounded to one decimal
            screenSize = new BigDecimal(squareRoot/(160.0F * metrics.density)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
        }catch (Exception e){
        }
        setResolution(resolution);
        setScreenSize(screenSize);
        StringBuilder cmAppIds = new StringBuilder();
        String[] packages = {"com.alterel.mguard","com.cmcm.lite",
                "com.alterel.security","com.ijinshan.kbatterydoctor_en",
                "com.cmplay.tiles2","com.ksmobile.launcher","com.cmcm.transfer",
                "com.ksmobile.cb","com.roidapp.photogrid"};
        // appIds[i] is the code reported for packages[i], so the two arrays must keep the same
        // length and order.
        int[] appIds = {1,2,3,4,5,6,7,8,9};
        for(int i=0;i<packages.length;i++){
            if(PackageUtils.isInstalled(packages[i])){
                // Each installed package appends its code and a colon; for example, codes 1, 4 and
                // 6 give "1:4:6:". The trailing colon is cut below to give "1:4:6", and with none
                // installed the value stays empty.
                cmAppIds.append(appIds[i] + ":");
            }
        }
        int length = cmAppIds.length();
        String cmAppsStr = "";
        if(length > 1){
            cmAppsStr = cmAppIds.substring(0,length - 1);
        }
        setCmApp(cmAppsStr);
        // The stored first install time is divided by 1000 before it is reported; for example,
        // 1500000000000 becomes 1500000000.
        setInstallTime(PrefsStore.getInstance(context).getFirstInstallTime()/1000);
    }
}
