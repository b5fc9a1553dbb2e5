/*
 * Spells a numeric string of at most twelve characters as words taken from localized string
 * resources. toWords normalizes the digits, splitIntoTriplets and chunk cut them into left-padded
 * three-digit groups, convertGroup spells each group, and each non-empty group gets the scale word
 * for its position. The word tables are lazy, so they are read from the application context on
 * first use and kept afterwards. Any exception during conversion yields an empty string.
 */
package unnamed

import android.text.TextUtils
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.sina.R
import java.math.BigDecimal

object NumberToWords {
    private val andWord : String  by lazy {" " + MBankApplication.appContext.getString(R.string.and)+" " }
    /**
     * Tables by index: 0 holds units with 0 as empty, 1 holds teens at value minus 10, 2 holds
     * tens with two empty slots so the index is the tens digit, 3 holds hundreds, and 4 holds
     * scale words by group position from the right.
     */
    val words : ArrayList<ArrayList<String>> by lazy {
        val words = ArrayList<ArrayList<String>>()
        val unit = ArrayList<String>()
        unit.add("")
        unit.add(MBankApplication.appContext.getString(R.string.num_1))
        unit.add(MBankApplication.appContext.getString(R.string.num_2))
        unit.add(MBankApplication.appContext.getString(R.string.num_3))
        unit.add(MBankApplication.appContext.getString(R.string.num_4))
        unit.add(MBankApplication.appContext.getString(R.string.num_5))
        unit.add(MBankApplication.appContext.getString(R.string.num_6))
        unit.add(MBankApplication.appContext.getString(R.string.num_7))
        unit.add(MBankApplication.appContext.getString(R.string.num_8))
        unit.add(MBankApplication.appContext.getString(R.string.num_9))
        words.add(unit)

        val teens = ArrayList<String>()
        teens.add(MBankApplication.appContext.getString(R.string.num_10))
        teens.add(MBankApplication.appContext.getString(R.string.num_11))
        teens.add(MBankApplication.appContext.getString(R.string.num_12))
        teens.add(MBankApplication.appContext.getString(R.string.num_13))
        teens.add(MBankApplication.appContext.getString(R.string.num_14))
        teens.add(MBankApplication.appContext.getString(R.string.num_15))
        teens.add(MBankApplication.appContext.getString(R.string.num_16))
        teens.add(MBankApplication.appContext.getString(R.string.num_17))
        teens.add(MBankApplication.appContext.getString(R.string.num_18))
        teens.add(MBankApplication.appContext.getString(R.string.num_19))
        words.add(teens)

        val tens = ArrayList<String>()
        tens.add("")
        tens.add("")
        tens.add(MBankApplication.appContext.getString(R.string.num_20))
        tens.add(MBankApplication.appContext.getString(R.string.num_30))
        tens.add(MBankApplication.appContext.getString(R.string.num_40))
        tens.add(MBankApplication.appContext.getString(R.string.num_50))
        tens.add(MBankApplication.appContext.getString(R.string.num_60))
        tens.add(MBankApplication.appContext.getString(R.string.num_70))
        tens.add(MBankApplication.appContext.getString(R.string.num_80))
        tens.add(MBankApplication.appContext.getString(R.string.num_90))
        words.add(tens)

        val hundreds = ArrayList<String>()
        hundreds.add("")
        hundreds.add(MBankApplication.appContext.getString(R.string.num_100))
        hundreds.add(MBankApplication.appContext.getString(R.string.num_200))
        hundreds.add(MBankApplication.appContext.getString(R.string.num_300))
        hundreds.add(MBankApplication.appContext.getString(R.string.num_400))
        hundreds.add(MBankApplication.appContext.getString(R.string.num_500))
        hundreds.add(MBankApplication.appContext.getString(R.string.num_600))
        hundreds.add(MBankApplication.appContext.getString(R.string.num_700))
        hundreds.add(MBankApplication.appContext.getString(R.string.num_800))
        hundreds.add(MBankApplication.appContext.getString(R.string.num_900))
        words.add(hundreds)

        val majors = ArrayList<String>()
        majors.add("")
        // Spaces around each scale word separate it from its neighbours, since toWords appends it
        // straight to the group text.
        majors.add(" " + MBankApplication.appContext.getString(R.string.num_1000) + " ")
        majors.add(" " + MBankApplication.appContext.getString(R.string.num_1000000) + " ")
        majors.add(" " + MBankApplication.appContext.getString(R.string.num_1000000000) + " ")
        words.add(majors)
        words
    }
    val zero : String by lazy {MBankApplication.appContext.getString(R.string.num_0)}

    @JvmStatic
    fun toWords(input: String): String {

        return try {
            // Needed because a zero group spells as empty; input such as "000" still normalizes to
            // 0 and returns empty.
            if ("0" == input) {
                return zero
            }
            // Measured on the raw input, so separators count: "1,000,000,000" has 13 characters
            // and returns empty.
            if (input.length > 12)
                return ""
            else {

                // Keeps digits and dots, and BigDecimal drops leading zeros, so "007" becomes "7";
                // input with no digits at all makes it throw, which gives empty.
                val value = BigDecimal(input.replace("[^\\d.]".toRegex(), "")).toString()
                val splittedNumber = splitIntoTriplets(value)
                val result = ArrayList<String>()
                val splitLength = splittedNumber.size
                for (i in 0 until splitLength) {
                    // For 1234567 the groups are "001","234","567": i=0 takes scale index 2, i=1
                    // takes index 1, and i=2 takes index 0, the empty word.
                    val major = words[4][splitLength - (i+1)]
                    val wordsGroup = convertGroup(splittedNumber[i])
                    // All-zero groups spell as empty and are skipped, so 1000000 keeps only its
                    // million part.
                    if ("" !=  wordsGroup) {
                        result.add(wordsGroup + major)

                    }
                }
                TextUtils.join(getSplitter(), result)
            }
        } catch (e: Exception) {
            ""
        }

    }

    fun splitIntoTriplets(number: String): ArrayList<String> {
        var number = number
        // Left padding aligns the groups to the most significant digits: "1234" has remainder 1
        // and becomes "001234".
        val count = number.length % 3
        number = when (count) {

            1 -> "00$number"
            2 -> "0$number"
            else -> number
        }
        return chunk(number, 3) as ArrayList<String>
    }

    fun chunk(text: String, size: Int): Collection<String> {
        val chunks = ArrayList<String>()
        var i = 0
        // Integer division drops a trailing partial chunk; splitIntoTriplets pads first, so its
        // input loses nothing.
        val count = text.length / size
        while (i < count) {
            chunks.add(text.substring(i * size, Math.min((i + 1) * size, text.length)))
            i++
        }
        return chunks
    }

    /**
     * Leading zeros in a group vanish in toInt, so "045" takes the under-100 branch as 45.
     */
    fun convertGroup(number: String): String {
        if ("" == number) {
            return ""
        } else {
            val parsedInt = number.toInt()
            if (parsedInt < 10)
                return words[0][parsedInt]
            else if (parsedInt < 20)
                return words[1][parsedInt - 10]
            else if (parsedInt < 100) {
                var word = ""
                // For 42, unit 2 and ten 4 give the tens word, the splitter and the units word; 40
                // stops after the tens word.
                val unit = parsedInt % 10
                val ten = (parsedInt - unit) / 10
                word += words[2][ten]
                if (unit > 0) {
                    word += getSplitter()
                    word += words[0][unit]
                }
                return word
            } else {
                // For 342: unit=2, h=3, and t=(342-302)/10=4.
                val unit = parsedInt % 10
                val h = (parsedInt - parsedInt % 100) / 100
                val t = (parsedInt - (h * 100 + unit)) / 10

                val out = ArrayList<String>()
                out.add(words[3][h])
                // The last two digits pick their own table, so 305 uses units index 5, 315 uses
                // teens index 5, and 300 adds nothing after the hundreds word.
                val tens = t * 10 + unit
                if (tens > 0) {
                    if (tens < 10) {
                        out.add(words[0][tens])
                    } else if (tens < 20) {
                        out.add(words[1][tens - 10])
                    } else {
                        out.add(words[2][t])
                        if (unit > 0) {
                            out.add(words[0][unit])
                        }
                    }
                }
                return TextUtils.join(getSplitter(), out)
            }

        }
    }
    fun getSplitter(): String {
        return andWord
    }
}
