/*
 * Compares the app's signing certificate against a fixed set of accepted values. It reads the
 * package's signatures through the application context's package manager, turns the first one into
 * its character string, and matches that string's hash code against a list.
 */
package unnamed

import android.content.pm.PackageManager
import com.lannedor.mbank.MBankApplication
import kotlin.jvm.JvmStatic

public class SignatureVerifier {
    companion object {

        /**
         * Trusted when the hash code of the signing certificate is one of the known values.
         */
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun isSignatureTrusted(): Boolean {
            val info = MBankApplication.appContext.packageManager.getPackageInfo(
                MBankApplication.appContext.packageName,
                PackageManager.GET_SIGNATURES
            )
            // Only index 0 is checked; any further signatures are ignored.
            val signature = info.signatures[0].toCharsString()
            val hashCode = signature.hashCode()

            // Matching uses the 32-bit String hash rather than the certificate bytes, so distinct
            // certificates with equal hashes give the same result.
            return when (hashCode) {
                -1368691565,
                -1300303771,
                -1067933494,
                -837494384,
                -47445713,
                326505109,
                564018710,
                592649045,
                763898231,
                1288047703,
                1536192771,
                1871025241,
                1924659521,
                2140926714
                -> true

                else -> false
            }
        }
    }
}
