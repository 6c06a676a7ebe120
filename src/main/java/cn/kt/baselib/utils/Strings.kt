/*
 * String helpers clean and mask phone numbers, names, bank cards and ID numbers, format numbers,
 * check phone and plate numbers, hash with MD5 and parse colours. A null receiver gives "", "0",
 * false or the supplied default.
 */
package cn.kt.baselib.utils

import android.graphics.Color

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.util.regex.Pattern

import kotlin.text.Regex

fun String?.formatPhoneNum(): String {
    // Removes a literal +86 and every non-digit, so "+86 123-4567-8901" becomes "12345678901".
    return if (this == null) "" else Pattern.compile("(\\+86)|[^0-9]").matcher(this).replaceAll("")
}

fun Number?.format(format: String = "##.##"): String {
    // The default pattern keeps at most two decimals, so 3.14159 gives "3.14" and 5.0 gives "5".
    return if (this == null) "0" else DecimalFormat(format).format(this)
}

fun String?.hidePhone(offset: Int = 0): String {
    return when {
        isNullOrEmpty() -> {
            ""
        }
        // At least offset + 7 characters are needed so the three shown digits and the last four do
        // not overlap. With offset 0, "12345678901" becomes "123****8901".
        this.length < offset + 7 -> {
            this
        }
        else -> {
            // When offset > 0, the first offset characters stay visible ahead of the three shown
            // ones. The middle always becomes exactly four asterisks, whatever its length.
            val start = this.substring(0 + offset, 3 + offset)
            val end = this.substring(this.length - 4, this.length)
            (if (offset > 0) this.substring(0, offset) else "") + start + "****" + end
        }
    }
}

fun String?.hideName(): String {
    return when {
        isNullOrEmpty() -> {
            ""
        }
        else -> {
            val start = this.substring(0, 1)
            var hid = start
            // One asterisk is added per remaining character, so "Alice" becomes "A****".
            for (i in 0 until this.length - 1) {
                hid += "*"
            }
            hid
        }
    }
}

fun String?.hideBankCard(): String {
    return when {
        isNullOrEmpty() -> {
            ""
        }
        this.length < 8 -> {
            this
        }
        else -> {
            val start = this.substring(0, 4)
            val end = this.substring(this.length - 4, this.length)
            // The middle is always exactly ten asterisks, so a 16-digit card shows its first four
            // digits, ten asterisks and its last four digits.
            start + "**********" + end
        }
    }
}

fun String?.hideIdCard(startOff: Int = 6, endOff: Int = 4): String {
    return when {
        isNullOrEmpty() -> {
            ""
        }
        // The length guard only fits the defaults 6 + 4. substring throws if startOff or endOff is
        // larger than the length.
        this.length < 10 -> {
            this
        }
        else -> {
            val start = this.substring(0, startOff)
            val end = this.substring(this.length - endOff, this.length)
            start + "********" + end
        }
    }
}

fun String?.isValidPhone(regex: String = "(^(13|14|15|16|17|18|19)[0-9]{9}$)"): Boolean {
    return when {
        this.isNullOrEmpty() -> false
        // The default pattern accepts exactly 11 digits starting with 13 through 19, and matches()
        // checks the whole string.
        this.length != 11 -> false
        Pattern.compile(regex).matcher(this).matches() -> true
        else -> false
    }
}

fun CharSequence?.isValidPlateNum(): Boolean {
    this ?: return false
    return this.matches(
        Regex("^(([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z](([0-9]{5}[DF])|([DF]([A-HJ-NP-Z0-9])[0-9]{4})))|([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z][A-HJ-NP-Z0-9]{4}[A-HJ-NP-Z0-9挂学警港澳使领]))$")
    )
}

fun String?.md5(): String {
    var md5 = ""
    if (this == null) {
        return md5
    }
    try {
        val md = MessageDigest.getInstance("MD5")
        md.update(this.toByteArray())
        val sb = StringBuffer()
        val digest = md.digest()
        for (i in digest.indices) {
            // Each signed byte is shifted into 0..255 and padded with a leading zero below 16, so
            // every byte becomes two lowercase hex digits and the result has 32 characters. For
            // example, byte -1 becomes 255, which becomes "ff".
            var b = digest[i].toInt()
            if (b < 0)
                b += 256
            if (b < 16)
                sb.append("0")
            sb.append(Integer.toHexString(b))
        }
        md5 = sb.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    } catch (ple: NullPointerException) {
        ple.printStackTrace()
    }

    return md5
}

// 解析颜色
fun String?.parseColor(default: Int): Int {
    // Any exception from Color.parseColor, such as one for an unrecognised string, returns
    // default.
    return try {
        Color.parseColor(this)
    } catch (e: Exception) {
        default
    }
}
