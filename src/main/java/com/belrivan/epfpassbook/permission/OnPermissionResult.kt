/*
 * Receives a permission answer: the caller's request code and whether every permission was
 * granted.
 */
package com.belrivan.epfpassbook.permission

interface OnPermissionResult {
    fun onPermissionResult(rq: Int, granted: Boolean)
}
