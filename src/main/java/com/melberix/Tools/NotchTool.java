/*
 * Detects a display cutout once when the activity starts and stores the result in the static
 * notchs array: slot 0 is 1 when a notch exists, and slots 1–4 hold insets in pixels. On API 28
 * and above it reads the system DisplayCutout after layout. On older versions it chooses a vendor
 * probe by manufacturer: reflection for Huawei, Xiaomi and Vivo, and a system feature check for
 * Oppo, with fixed pixel heights where no size is read. isInit turns true only after a probe runs,
 * which on API 28+ happens later on the UI thread. DisplayFullScreen separately lets the window
 * draw into the short-edge cutout.
 */
package com.melberix.Tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class NotchTool
{
    /**
     * 美感. NOTCH: 刘海. FILLET: 圆角.
     */
    public static final int         VIVO_FILLET                 = 0x00000008;
    /**
     * Flag passed to FtFeature.isFeatureSupport in InitVivo to ask whether the screen has a notch.
     */
    public static final int         VIVO_NOTCH                  = 0x00000020;


    /**
     * 当前设备是否存在刘海. 0:是否有刘海; 1-4:Top, Bottom, Left, Right
     */
    static int[] notchs = new int[5];
    /**
     * 标识是否进行初始化，只在初始化时进行屏幕检测.
     */
    static boolean                    isInit                            = false;

    Context                             mContext;
    static NotchTool         _instance;

    /**
     * The singleton keeps the first context. Init and DisplayFullScreen cast it to Activity, so
     * the first caller must be an activity.
     */
    public static NotchTool getInstance(Context context) {
        if (_instance == null) {
            _instance = new NotchTool(context);
        }
        return _instance;
    }

    public NotchTool(Context context) {
        this.mContext = context;
    }


    public void Init() {
        // API 28+ returns early, so the vendor probes and the completion log run only on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            InitAndroidP();
            return;
        }
        // Upper-casing makes the match independent of how the vendor capitalises its name. Any
        // other manufacturer leaves notchs at zero and isInit false.
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        if (manufacturer.contains("HUAWEI"))
            InitHuaWei();
        else if (manufacturer.contains("XIAOMI"))
            InitXiaoMi();
        else if (manufacturer.contains("OPPO"))
            InitOppo();
        else if (manufacturer.contains("VIVO"))
            InitVivo();
        System.out.println("刘海屏检测完成！");
    }


    /**
     * 窗口 insets 需在视图挂载后才能获取，因此放到 post 中读取.
     */
    @TargetApi(Build.VERSION_CODES.P)
    protected void InitAndroidP() {
        final View decorView = ((Activity) mContext).getWindow().getDecorView();
        // Root window insets are only available once the decor view is attached, so the read is
        // deferred to the view's message queue.
        decorView.post(new Runnable()
        {
            @Override
            public void run() {
                DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                // A null cutout means no notch, and every slot stays 0.
                if (displayCutout != null) {
                    notchs[0] = 1;

                    notchs[1] = displayCutout.getSafeInsetTop();
                    notchs[2] = displayCutout.getSafeInsetBottom();
                    notchs[3] = displayCutout.getSafeInsetLeft();
                    notchs[4] = displayCutout.getSafeInsetRight();
                }
                isInit = true;
            }
        });
    }


    /**
     * 横屏状态下，非全面屏刘海区不显示黑边.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void DisplayFullScreen() {

        Window window = ((Activity) mContext).getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }

    /**
     * 华为刘海屏全面屏判定
     */
    @SuppressWarnings("unchecked")
    protected void InitHuaWei() {
        try {
            ClassLoader cl = mContext.getClassLoader();
            // On other vendors' devices this load throws; the catch logs it, notchs stay zero and
            // isInit is still set.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is invoked as a static method; the class object passed as receiver
            // is ignored by reflection for static calls.
            notchs[0] = (boolean) get.invoke(HwNotchSizeUtil) ? 1 : 0;

            if (notchs[0] == 1) {
                // A two-element result is copied into slots 1 and 2. Any other shape or a null
                // leaves them at 0.
                int[] notchSize = (int[]) HwNotchSizeUtil.getMethod("getNotchSize").invoke(HwNotchSizeUtil);
                if (notchSize != null && notchSize.length == 2) {
                    notchs[1] = notchSize[0];
                    notchs[2] = notchSize[1];
                }
            }
        }
        catch (Exception e) {
            Log.e("Notch", e.toString());
        }
        isInit = true;

    }


    /**
     * 小米刘海屏全面屏判定
     */
    @SuppressWarnings("unchecked")
    protected void InitXiaoMi() {
        int resourceId;
        try {
            ClassLoader cl = mContext.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            // Reads the system property through the hidden SystemProperties.get; only the exact
            // string "1" counts as a notch.
            String ret = (String) get.invoke(SystemProperties, "ro.miui.notch");
            notchs[0] = ret.compareTo("1") == 0 ? 1 : 0;
            if (notchs[0] == 1) {
                resourceId = mContext.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    // The same notch_height dimension fills both top and bottom; a missing
                    // resource id (0) leaves them at 0.
                    notchs[1] = notchs[2] = mContext.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }
        catch (Exception e) {
            Log.e("Notch", e.toString());
        }
        isInit = true;
    }


    /**
     * OPPO刘海屏全面屏判定
     * Android P 调用：DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
     */
    protected void InitOppo() {
        PackageManager pm = mContext.getPackageManager();
        // The presence of this system feature means a notch; no size is read, so fixed values of
        // 80 px top and bottom are used.
        notchs[0] = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism") ? 1 : 0;
        if (notchs[0] == 1) {
            notchs[1] = 80 ;
            notchs[2] = 80 ;
        }
        isInit = true;
    }

    /**
     * VIVO刘海屏全面屏判定
     */
    @SuppressWarnings("unchecked")
    protected void InitVivo() {
        try {
            ClassLoader cl = mContext.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            notchs[0] = (boolean) get.invoke(FtFeature, VIVO_NOTCH) ? 1 : 0;

            if (notchs[0] == 1) {
                // No size is read from the vendor API, so a fixed 32 px is used for top and
                // bottom.
                notchs[1] = notchs[2] = 32;
            }
        }
        catch (Exception e) {
            Log.e("Notch", e.toString());
        }
        isInit = true;
    }


}
