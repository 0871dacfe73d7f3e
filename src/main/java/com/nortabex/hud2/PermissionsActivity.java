/*
 * Asks for missing permissions on the first resume, then, on Android 10 and later, asks for
 * background location separately. It finishes with result code 500 once
 * AppUtils.getMissingPermissions returns nothing. While entries remain, TaskRunnable 14 runs on
 * the UI thread instead of finishing. MainActivity.onStart opens this screen whenever permissions
 * are missing.
 */
package com.nortabex.hud2;

import util.AppUtils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.TaskRunnable;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.permission.PermissionRequester;

import app.content.ContextPermissions;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * Starts true and is cleared on the first onResume, so the request, whose dialog pauses and
     * resumes the activity, is raised only once.
     */
    public boolean permissionsRequested = true;

    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
    }

    /**
     * 최초 재개 시 미허용 권한을 확인하고 권한 요청 팝업을 띄운다.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this.permissionsRequested) {
            this.permissionsRequested = false;

            ArrayList<String> permissionsToRequest = new ArrayList<>();
            // The passed list is filled with the permission names requested next, and the returned
            // size is tested. With nothing missing no request is made, so no result callback
            // follows.
            if (AppUtils.getMissingPermissions(this, permissionsToRequest).size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 124);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("PermissionsActivity", "onRequestPermissionsResult  : " + requestCode);

        // Results are only logged here. Whether to continue is decided later by
        // getMissingPermissions, not from these arrays.
        for (int i = 0; i < permissions.length; i++) {
            Log.i("PermissionsActivity", "permissions : " + permissions[i] + ", grantResults: " + grantResults[i]);
        }

        switch (requestCode) {
            case 124:
                // From Android 10, background location is requested separately from the other
                // permissions, under code 125, whose result runs the check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if ((ContextPermissions.check(PermissionsActivity.this, "android.permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
                        Log.i("PermissionCheckUtil", "onRequestPermissionsResult  : requestPermissions[ACCESS_BACKGROUND_LOCATION]");
                        PermissionRequester.request(this, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 125);
                        return;
                    }
                }
                checkPermissionsAndContinue();
                return;
            case 125:
                // Denied entries are only logged, and the decision still comes from
                // checkPermissionsAndContinue.
                for (int i2 = 0; i2 < grantResults.length; i2++) {
                    if (grantResults[i2] == -1) {
                        Log.e("PermissionsActivity", "grantResult: " + grantResults[i2] + " / " + permissions[i2]);
                    }
                }
                checkPermissionsAndContinue();
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Reached after a 124 result that needs no background-location request, and after every 125
     * result.
     */
    public final void checkPermissionsAndContinue() {
        // 미허용된 권한 중 필수 권한이 남아 있는 지 체크
        // 필수 권한 모두 허용 시 앱실행, 아니면 필수 권한 허용 팝업 실행
        if (AppUtils.getMissingPermissions(this, null).size() > 0) {
            Log.i("PermissionsActivity", "onRequestPermissionsResult  : showPermissionRequirePopup");
            runOnUiThread(new TaskRunnable(14, this));
        } else {
            Log.i("PermissionsActivity", "onRequestPermissionsResult  : startInit");
            Intent intent = new Intent();
            intent.putExtra("test", "testValue");
            // Returns result code 500 with a test extra to the caller and closes the screen.
            setResult(500, intent);
            finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 finishes the screen. Code 111, used for the all-files settings screen
        // below, is ignored so returning from it does not reopen it. Every other code opens that
        // settings screen.
        if (requestCode == 20) {
            finish();
        } else if (requestCode != 111) {
            Intent intent = new Intent();
            intent.setAction("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
            intent.setData(Uri.fromParts("package", getPackageName(), (String) null));
            startActivityForResult(intent, 111);
        }
    }

}
