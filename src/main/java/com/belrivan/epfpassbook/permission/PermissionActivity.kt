/*
 * The system dialog always runs under the fixed RC_PERM, while the caller's own code travels in
 * the Intent, and that code is the one observers receive.
 */
package com.belrivan.epfpassbook.permission

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import com.belrivan.epfpassbook.utils.EXTRA_DATA
import com.belrivan.epfpassbook.utils.EXTRA_RC
import com.belrivan.epfpassbook.utils.RC_PERM

/**
 * Asks for the permissions of its Intent, hands the answer (its request code, all granted) to
 * PermissionManager's observers, then finishes.
 */
class PermissionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests only on first creation, so a recreation while the dialog is up does not send a
        // second request.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, intent.getStringArrayExtra(EXTRA_DATA), RC_PERM)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A missing EXTRA_RC reads as 0. An empty grantResults counts as refused, because all() on
        // an empty array would be true.
        PermissionManager.notifyObservers(intent.getIntExtra(EXTRA_RC, 0),
                grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        finish()
    }
}
