/*
 * Static helpers that read identifying values from the device: a phone number, a device identifier
 * and an account name shaped like an email address. The methods share no state and need only a
 * Context. They mostly turn a missing service, a denied permission or a thrown platform exception
 * into an empty string or null instead of failing, so callers must check for those empty results.
 */
package com.gallemex.appcommonlib.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.regex.Pattern;

public class DeviceManager {
    public static final String IMEI = "IMEI";

    /**
     * Returns the line number, falling back to the SIM serial when the number is null, and "" when
     * neither is available.
     */
    public static String getPhoneNumber(Context context) {
        String mPhoneNumber = null;

        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr != null) {
            // Returns "" only when all three permissions are denied; holding any one of them lets
            // the reads go ahead, and any exception they throw is swallowed.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }

            try {
                mPhoneNumber = tMgr.getLine1Number();
            } catch (Exception ignored) {
            }

            // An empty but non-null line number is kept and is not replaced by the SIM serial.
            if (mPhoneNumber == null) {
                try {
                    mPhoneNumber = tMgr.getSimSerialNumber();
                } catch (Exception ignored) {
                }
            }
        }

        if (mPhoneNumber == null) {
            mPhoneNumber = "";
        }

        return mPhoneNumber;
    }

    /**
     * Prefers the telephony device ID and falls back to the secure ANDROID_ID setting when that is
     * null or empty; a denied READ_PHONE_STATE returns "" at once and skips the fallback.
     */
    public static String getDeviceId(Context context) {
        // Check telefono y dispositivo
        String mDeviceId;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }

            try {
                mDeviceId = telephonyManager.getDeviceId(); // Make sure we have permission READ_PHONE_STATE !!!
            } catch (Exception e) {
                mDeviceId = null;
            }
        } else {
            mDeviceId = null;
        }

        // Also reached when no telephony service exists, so a device without telephony still gets
        // ANDROID_ID.
        if ((mDeviceId == null || mDeviceId.length() == 0) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (mDeviceId == null) {
            mDeviceId = "";
        }

        return mDeviceId;
    }

    /**
     * Returns the first account name that matches the platform email pattern, or null when none
     * matches or any exception is thrown.
     */
    public static String getDeviceEmail(Context context) {
        try {
            Pattern emailPattern = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                emailPattern = android.util.Patterns.EMAIL_ADDRESS;
            }

            Account[] accounts = new Account[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                accounts = AccountManager.get(context).getAccounts();
            }

            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    return account.name;
                }
            }

            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
