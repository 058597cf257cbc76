/*
 * Checks the device id rules through the Robolectric telephony shadow: the ids from the phone and
 * from two SIM slots, the subscriber id and the SIM operator. The ids are filtered by length and
 * merged so that each appears once. A second part checks the short locale code built from a
 * context's configured language and country.
 */
package com.dataeye.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import org.cocos2dx.lua.GameTestCase;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** Device ids, and the id and locale rules they rest on. */
public class DeviceIdCollectorTest extends GameTestCase {

    private TelephonyManager telephony;

    @Before
    public void grantPhoneState() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Sets the phone-wide id and the ids of slots 0 and 1 in one call, so each case states all
     * three at once.
     */
    private void deviceIds(String phone, String slot0, String slot1) {
        shadowOf(telephony).setDeviceId(phone);
        shadowOf(telephony).setDeviceId(0, slot0);
        shadowOf(telephony).setDeviceId(1, slot1);
    }

    @Test
    public void deviceAndSubscriberIdsAndOperator() {
        deviceIds("358240051111110", "358240051111110", "358240052222220");
        shadowOf(telephony).setSubscriberId("310260000000001");
        shadowOf(telephony).setSimOperator("310260");

        // The phone id and slot 0 hold the same value, and it comes back once. The result is
        // sorted before comparing because the test doesn't fix its order.
        assertEquals(Arrays.asList("358240051111110", "358240052222220"),
                Arrays.asList(DeviceIdCollector.getDeviceIds(activity).stream().sorted().toArray()));
        assertEquals(Collections.singletonList("310260000000001"), DeviceIdCollector.getSubscriberIds(activity));
        assertEquals("310260", DeviceIdCollector.getSimOperator(activity));
        // No value is expected from this lookup under the test environment.
        assertNull(DeviceIdCollector.getQualcommDoubleSimNumber(activity, 0));
    }

    @Test
    public void idsOutsideElevenToNineteenCharactersOrRepeatedAreRefused() {
        // 10 characters is refused, 11 is kept and 20 is refused, so the accepted lengths run from
        // 11 to 19 inclusive.
        deviceIds("1234567890", "12345678901", "12345678901234567890");
        assertEquals(Collections.singletonList("12345678901"), DeviceIdCollector.getDeviceIds(activity));

        // The 19-character id is given twice and kept once. The twelve ones fall within the length
        // range yet are refused.
        deviceIds("1234567890123456789", "1234567890123456789", "111111111111");
        assertEquals(Collections.singletonList("1234567890123456789"), DeviceIdCollector.getDeviceIds(activity));
    }

    /**
     * A configuration context carries the given locale without changing the activity's own
     * configuration.
     */
    private String localeCode(String language, String country) {
        Configuration configuration = new Configuration();
        configuration.setLocale(new Locale(language, country));
        return DeviceIdCollector.getLocaleCode(activity.createConfigurationContext(configuration));
    }

    @Test
    public void localeCodes() {
        assertEquals("zh-cn", localeCode("zh", "CN"));
        assertEquals("zh-tw", localeCode("zh", "TW"));
        // Of the Chinese regions tested, Hong Kong alone gets the bare region code. For other
        // languages the country matters only for Portuguese; English and French give the language
        // alone.
        assertEquals("hk", localeCode("zh", "HK"));
        assertEquals("pt-br", localeCode("pt", "BR"));
        assertEquals("pt-pt", localeCode("pt", "PT"));
        assertEquals("en", localeCode("en", "GB"));
        assertEquals("fr", localeCode("fr", "FR"));
        // German with an empty country is expected to give an empty code.
        assertEquals("", localeCode("de", ""));
    }
}
