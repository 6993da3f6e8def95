/*
 * Holds a notification's title, message, url and which value, defaulting to empty or zero.
 */
package com.belrivan.epfpassbook.utils

data class Push(var title:String = "", var message:String = "", var url:String= "", var which:Int = 0)
