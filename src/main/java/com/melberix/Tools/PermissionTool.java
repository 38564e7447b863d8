/*
 * Requests runtime permissions and calls one AndroidListener once all of them are granted.
 * requestPermission records the permission and delegates to requestPermissions, which calls the
 * listener immediately if everything is already granted and otherwise asks the system with code
 * 1024. The activity must forward onRequestPermissionsResult and onActivityResult here. A denial
 * shows a toast or, when the system will no longer prompt, a dialog leading to the app's settings
 * page. On return from settings (code 8888), currentPermission is checked again. Each new request
 * overwrites the listener of the previous one.
 */
package com.melberix.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class PermissionTool
{
    static  PermissionTool instance;
    Context     mContext;
    /**
     * Replaced on every requestPermissions call and invoked from both result handlers, so it must
     * be set before any result arrives.
     */
    protected AndroidListener listener;
    final int   M_REQUEST_CODE          = 1024;
    final int   REQUEST_CODE_GO_SETTING = 8888;

    /**
     * Set only by requestPermission and read only by the check made on return from settings.
     */
    String              currentPermission;

    


    public PermissionTool(Context context) {
        this.mContext = context;
    }

    public static PermissionTool getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionTool(context);
        }
        instance.mContext = context;
        return instance;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case M_REQUEST_CODE:
                {
                    boolean hasAllPermission = true;
                    //确认用户授权
                    for (int i = 0; i < grantResults.length; i++) {
                        // The loop stops at the first denied entry, so at most one dialog or toast
                        // appears per result.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            hasAllPermission = false;
                            //进入App设置
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, permissions[i])) {
                                new AlertDialog.Builder(mContext).setMessage("麦克风权限获取失败:\r\n" + "建议点击“去授权”在应用设置中开启“麦克风”权限，否\r\n"
                                        + "则录音积木将无法正常使用").setPositiveButton("去授权", (dialog, which) -> {
                                    // Opens this package's app-details settings; leaving that
                                    // screen comes back through onActivityResult with
                                    // REQUEST_CODE_GO_SETTING.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                                    intent.setData(uri);
                                    ((Activity)mContext).startActivityForResult(intent, REQUEST_CODE_GO_SETTING);
                                }).setNegativeButton("取消", (dialog, which) -> {
                                    DeniedToast();
                                }).setOnCancelListener(dialog -> DeniedToast()).show();//在最后调用

                            } else {
                                DeniedToast();
                            }

                            break;
                        }
                    }
                    // The listener runs only when no entry was denied; an empty grantResults array
                    // therefore counts as all granted.
                    if (hasAllPermission) {
                        listener.onCallBack();
                    }
                    break;

                }
            default:
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode){
            // Only the return from settings is handled; any other request code is ignored.
            case REQUEST_CODE_GO_SETTING:

                //从设置中返回时再次检查
                boolean result = checkPermission(currentPermission);
                if(result == false){
                    DeniedToast();
                }else{
                    listener.onCallBack();
                }
                break;
        }
    }


    boolean checkPermission(String permission){
        System.out.println("检查权限");
        
        boolean granted = true;
        // Below API 23 permissions are granted at install, so PermissionChecker is used there,
        // which also takes app-op state into account.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        } else {

            if (PermissionChecker.checkSelfPermission(mContext, permission) != PermissionChecker.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Always returns true; the outcome reaches the caller only through the listener.
     */
    public boolean requestPermission(String permission, AndroidListener consumer){
        System.out.println("请求权限");
        currentPermission = permission;
        requestPermissions(mContext, new String[]{permission}, consumer);
        return true;
    }

    public void requestPermissions(Context activity, String[] permissions,
                                   AndroidListener consumer){
        this.listener = consumer;
        boolean shouldCheck = true;
        for (String permission : permissions) {
            // As soon as one permission is missing, the whole array is requested again, including
            // the entries already granted.
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions((Activity) activity, permissions, M_REQUEST_CODE);
                shouldCheck = false;
                break;
            }
        }
        // When nothing was missing, no dialog appears and the callback runs synchronously inside
        // this call.
        if (shouldCheck) {
            //直接执行操作
            listener.onCallBack();
        }
    }

    protected void DeniedToast(){
        Toast.makeText(mContext, "获取相关权限失败", Toast.LENGTH_LONG).show();
    }
}
