/*
 * Checks, under Robolectric, how DeviceManager reads the phone number, device id and account email
 * from shadowed telephony, settings and account services. Each test grants permissions on the
 * shadow application, sets shadow values, then asserts the exact string or null a static
 * DeviceManager getter returns. JUnit builds a new instance per test, so both fields belong to
 * that test's own application.
 */
package com.gallemex.appcommonlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Values set on this shadow are what DeviceManager reads back through the application's
     * telephony service.
     */
    private final ShadowTelephonyManager telephony =
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    @Test
    public void phoneNumberIsTheLineNumber() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setLine1Number("5551234");
        assertEquals("5551234", DeviceManager.getPhoneNumber(app));
    }

    @Test
    public void phoneNumberFallsBackOnlyWhenNullAndNeedsAGrant() {
        telephony.setLine1Number("5551234");
        telephony.setSimSerialNumber("89012");
        // With no permission granted, the result is empty even though a line number is set.
        assertEquals("", DeviceManager.getPhoneNumber(app));
        // READ_SMS alone is enough for the line number to be returned.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        assertEquals("5551234", DeviceManager.getPhoneNumber(app));
        // An empty line number is returned as empty; only null falls back to the SIM serial.
        telephony.setLine1Number("");
        assertEquals("", DeviceManager.getPhoneNumber(app));
        telephony.setLine1Number(null);
        assertEquals("89012", DeviceManager.getPhoneNumber(app));
        // Turning off the shadow's phone state permission empties the result despite the READ_SMS
        // grant.
        telephony.setReadPhoneStatePermission(false);
        assertEquals("", DeviceManager.getPhoneNumber(app));
    }

    @Test
    public void deviceIdIsTheTelephonyId() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setDeviceId("358240051111110");
        assertEquals("358240051111110", DeviceManager.getDeviceId(app));
    }

    @Test
    public void deviceIdFallsBackToAndroidIdOnlyWithTheGrant() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // ANDROID_ID is set, but without READ_PHONE_STATE the result is empty.
        assertEquals("", DeviceManager.getDeviceId(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setDeviceId(null);
        assertEquals("a1b2", DeviceManager.getDeviceId(app));
        // Unlike the phone number, an empty telephony id also falls back to ANDROID_ID.
        telephony.setDeviceId("");
        assertEquals("a1b2", DeviceManager.getDeviceId(app));
    }

    @Test
    public void deviceEmailIsTheEmailShapedAccountName() {
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("someone", "com.example"));
        // A name without an at sign is skipped, so with no other account the result is null, not
        // empty.
        assertNull(DeviceManager.getDeviceEmail(app));
        shadowOf(accounts).addAccount(new Account("someone@example.com", "com.example"));
        assertEquals("someone@example.com", DeviceManager.getDeviceEmail(app));
    }
}
