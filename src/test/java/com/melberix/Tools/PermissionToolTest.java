/*
 * PermissionTool as Unity calls it, with the results MainActivity forwards: granted, denied
 * with and without rationale, the return from the app's settings, and a recreated activity.
 */
package com.melberix.Tools;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.melberix.KidsFLib.MainActivity;
import com.melberix.example.PhoneDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionToolTest
{
    /**
     * Toast text the tool is expected to show when the permission stays denied.
     */
    private static final String DENIED = "获取相关权限失败";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Counts the runs of the callback passed by request().
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        controller = UnityHost.start();
        activity = controller.get();
        // Each test starts with RECORD_AUDIO denied and grants it only where the case needs it.
        shadowOf(activity.getApplication()).denyPermissions(RECORD_AUDIO);
    }

    private void request() {
        // The callback only increments calls, so calls is exactly the number of callback runs.
        PermissionTool.getInstance(activity).requestPermission(RECORD_AUDIO, () -> calls++);
    }

    private void answer(int result) {
        // Feeds the system's answer through MainActivity with request code 1024, the code the tool
        // is seen to ask with. It then idles so that posted work runs.
        activity.onRequestPermissionsResult(1024, new String[]{RECORD_AUDIO}, new int[]{result});
        PhoneDevice.idle(10);
    }

    @Test
    public void callsBackAtOnceWhenGrantedElseAfterTheUserGrants() {
        // If the permission is already granted, the callback runs synchronously and calls goes
        // from 0 to 1 without a system request.
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        request();
        assertEquals(1, calls);

        shadowOf(activity.getApplication()).denyPermissions(RECORD_AUDIO);
        // If the permission is denied, the tool asks the system with code 1024 and holds the
        // callback. calls stays at 1 until the answer arrives.
        request();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1024, asked.requestCode);
        assertEquals(RECORD_AUDIO, asked.requestedPermissions[0]);
        assertEquals(1, calls);
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        // A granted answer runs the held callback once, so calls reaches 2.
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(2, calls);
    }

    @Test
    public void deniedWithRationaleShowsAToastOnly() {
        // With a rationale allowed, a denial ends in the toast only. No dialog appears and the
        // callback does not run.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        request();
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(DENIED, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, calls);
    }

    @Test
    public void deniedForGoodLeadsToSettingsAndIsCheckedAgainOnReturn() {
        // With no rationale (the default), a denial shows no toast but opens a dialog. Its
        // positive button starts the app-details settings screen for "package:<this package>" with
        // request code 8888.
        request();
        answer(PackageManager.PERMISSION_DENIED);
        assertNull(ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneDevice.idle(10);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(8888, settings.requestCode);

        // Back from settings still denied, then back again after granting there.
        shadowOf(activity).callOnActivityResult(settings.requestCode, 0, null);
        // Each return with code 8888 checks the permission again. If it is still denied, the toast
        // shows and calls stays 0. After granting in settings, the next return runs the held
        // callback once.
        assertEquals(DENIED, ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls);
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        shadowOf(activity).callOnActivityResult(settings.requestCode, 0, null);
        assertEquals(1, calls);
    }

    @Test
    public void aRecreatedActivityShowsTheDialogAndIsAsked() {
        request();
        // recreate replaces the activity with a new instance, and the system's answer arrives at
        // that new one.
        activity = controller.recreate().get(); // rotated while the system asked
        answer(PackageManager.PERMISSION_DENIED);
        // The dialog's context wraps the new activity, and the next request is asked from it too,
        // so the tool works with the latest activity.
        assertSame(activity, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        request();
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
