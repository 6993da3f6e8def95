/*
 * Extension helpers for views, contexts and activities, plus top-level constants for intent extra
 * keys and request codes. Most helpers wrap one Android call. isNetworkAvailable uses toast to
 * warn the user with a string resource when offline, and TextView.int trims text the same way as
 * string. Nothing here holds state.
 */
package com.belrivan.epfpassbook.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import com.belrivan.epfpassbook.R

const val EXTRA_RC = "extra_rc"
const val EXTRA_DATA = "extra_data"

const val RC_PERM = 111

const val ACTIVITY_CLAIM: Int = 1
const val ACTIVITY_PASSBOOK: Int = 2
const val ACTIVITY_ACTIVATE: Int = 3
const val ACTIVITY_LINK: Int = 4

fun View.gone() {
    visibility = View.GONE
}
fun View.visible() {
    visibility = View.VISIBLE
}
@RequiresApi(Build.VERSION_CODES.M)
fun Context.hasPermission(perms: Array<String>): Boolean {
    for (perm in perms) {
        if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}
fun ViewGroup.inflate(layoutResId: Int): View {
    // Passing false for attachToRoot applies this parent's layout params but leaves adding the
    // view to the caller.
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
fun Context.toast(message: Any?){
    val duration = Toast.LENGTH_SHORT
    // An Int is taken as a string resource id; any other type, including null, shows nothing.
    if(message is Int){
        Toast.makeText(this, message, duration).show()
    }else if(message is String){
        Toast.makeText(this, message, duration).show()
    }
}
fun Context.isNetworkAvailable(isToNotifyUser:Boolean = true): Boolean {
    val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = cm.activeNetworkInfo
    // A null active network counts as offline.
    val networkStatus = activeNetwork != null && activeNetwork.isConnectedOrConnecting
    if(isToNotifyUser && !networkStatus){
        toast(R.string.message_string_no_network_message)
    }
    return networkStatus
}
fun log(tag:String?, message:String?){
}
fun TextView.string(): String {
    return text.toString().trim { it <= ' ' }
}
fun TextView.int(): Int {
    // Blank text gives 0 and " 42 " gives 42, while non-numeric text throws NumberFormatException.
    return if(text.toString().trim { it <= ' ' }.isBlank()) 0 else text.toString().trim { it <= ' ' }.toInt()
}
fun Activity.hideKeyboard() {
    val view = currentFocus ?: View(this)
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}
fun Activity.openPlayStore(package_name: String) {
    startActivity(Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("market://details?id=${if(package_name.trim().isNotEmpty()) package_name else packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
