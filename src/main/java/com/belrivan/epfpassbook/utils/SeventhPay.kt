/*
 * Serializable holder for four integer pay amounts, each defaulting to zero.
 */
package com.belrivan.epfpassbook.utils

import java.io.Serializable

data class SeventhPay(var basic:Int = 0, var hra:Int = 0, var ta:Int = 0, var total:Int = 0): Serializable
