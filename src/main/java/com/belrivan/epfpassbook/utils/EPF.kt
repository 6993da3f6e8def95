package com.belrivan.epfpassbook.utils

import java.io.Serializable

/**
 * One member's record from the EPFO lookup; Serializable so it can be passed in an Intent extra.
 */
data class EPF(var id: String = "", var name: String = "", var dob: String = "", var aadhaar: String = "",
               var bank: String = "", var pan: String = "", var last: String = "", var balance: String = ""): Serializable
