/*
 * Gathers the device ids and subscriber ids a phone reports, plus the SIM operator and a locale
 * code. getDeviceIds and getSubscriberIds first ask every TelephonyManager reachable under the
 * names in phoneServiceNames. They then call four dual-SIM helpers that reach platform methods by
 * reflection, passing type 0 for device ids or 1 for subscriber ids. Each helper returns null when
 * anything fails, and otherwise a list of at most two valid, trimmed ids. All candidates then pass
 * through isValidId and are merged in a HashMap so duplicates collapse; no state is kept between
 * calls.
 */
package com.dataeye.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeviceIdCollector
{
    /**
     * System service names tried in turn by getDeviceIds and getSubscriberIds. A name is used only
     * when getSystemService returns a TelephonyManager for it, so names the device does not know
     * are skipped instead of failing.
     */
    private static String[] phoneServiceNames = { "phone", "phone1", "phone2", "SpreadDoubleSim" };

    /**
     * Reports whether every character equals the first one, so "0000" gives true and "0001" gives
     * false. A null value gives false, while an empty string gives true because the loop has
     * nothing to reject.
     */
    private static boolean isRepeatedChars(String value)
    {
        boolean result;
        if (value != null)
        {
            char c = '0';
            if (value.length() > 0)
                c = value.charAt(0);
            result = true;
            for (int i = 0; i < value.length(); i++)
                if (c != value.charAt(i))
                    return false;
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Returns the distinct device ids as a raw List of Strings, in HashMap iteration order rather
     * than the order they were found. When nothing valid turns up the list is empty. A null
     * context does not throw here, because each lookup then yields null or is caught.
     */
    public static List getDeviceIds(Context context)
    {
        HashMap<String, String> uniqueIds = new HashMap<String, String>();
        List<String> ids = new ArrayList<String>();
        List<String> candidates = new ArrayList<String>();
        for (String serviceName : phoneServiceNames)
        {
            TelephonyManager manager = getTelephonyManager(context, serviceName);
            if (manager != null)
            {
                // Values from this loop are kept untrimmed, while the dual-SIM helpers return
                // trimmed ones. The same id with surrounding spaces would therefore survive as a
                // separate map key.
                String id = manager.getDeviceId();
                if ((id != null) && (isValidId(id.trim())))
                    candidates.add(id);
            }
        }
        // Type 0 makes each helper read device ids; a null result means that route failed and it
        // is skipped.
        List qualList = getQualcommDoubleSimNumber(context, 0);
        if ((qualList != null) && (qualList.size() > 0))
            candidates.addAll(qualList);
        List mtkList = getMtkDoubleSimNumber(context, 0);
        if ((mtkList != null) && (mtkList.size() > 0))
            candidates.addAll(mtkList);
        List mtkSecondList = getMtkSecondDoubleSimNumber(context, 0);
        if ((mtkSecondList != null) && (mtkSecondList.size() > 0))
            candidates.addAll(mtkSecondList);
        List androidLList = getAndroidLDoubleSimNumber(context, 0);
        if ((androidLList != null) && (androidLList.size() > 0))
            candidates.addAll(androidLList);
        // Re-checks every candidate and uses the map's keys as a set, so an id seen both from the
        // "phone" service and from a helper's first slot ends up once.
        for (String id : candidates)
            if ((id != null) && (isValidId(id.trim())))
                uniqueIds.put(id, "");
        for (String key : uniqueIds.keySet())
            ids.add(key);
        return ids;
    }

    /**
     * Same pipeline as getDeviceIds, but it reads subscriber ids and passes type 1 to every
     * dual-SIM helper.
     */
    public static List getSubscriberIds(Context context)
    {
        HashMap<String, String> uniqueIds = new HashMap<String, String>();
        List<String> ids = new ArrayList<String>();
        List<String> candidates = new ArrayList<String>();
        for (String serviceName : phoneServiceNames)
        {
            TelephonyManager manager = getTelephonyManager(context, serviceName);
            if (manager != null)
            {
                String id = manager.getSubscriberId();
                if ((id != null) && (isValidId(id.trim())))
                    candidates.add(id);
            }
        }
        List qualList = getQualcommDoubleSimNumber(context, 1);
        if ((qualList != null) && (qualList.size() > 0))
            candidates.addAll(qualList);
        List mtkList = getMtkDoubleSimNumber(context, 1);
        if ((mtkList != null) && (mtkList.size() > 0))
            candidates.addAll(mtkList);
        List mtkSecondList = getMtkSecondDoubleSimNumber(context, 1);
        if ((mtkSecondList != null) && (mtkSecondList.size() > 0))
            candidates.addAll(mtkSecondList);
        List androidLList = getAndroidLDoubleSimNumber(context, 1);
        if ((androidLList != null) && (androidLList.size() > 0))
            candidates.addAll(androidLList);
        for (String id : candidates)
            if ((id != null) && (isValidId(id.trim())))
                uniqueIds.put(id, "");
        for (String key : uniqueIds.keySet())
            ids.add(key);
        return ids;
    }

    /**
     * Reads two slot ids from the GEMINI_SIM_1 and GEMINI_SIM_2 constants of an internal Phone
     * class, then calls getDeviceIdGemini or getSubscriberIdGemini for each slot. The result is
     * null if there is no manager, the class or method is absent, or a call returns null so that
     * trim throws. It is also null when type is neither 0 nor 1, because the empty method name is
     * not found. Otherwise it is a list of zero to two valid ids.
     */
    private static List getMtkDoubleSimNumber(Context context, int type)
    {
        List result = null;
        try {
            TelephonyManager manager = getDefaultTelephonyManager(context);
            if (manager == null)
                return result;
            Class cls = Class.forName("com.android.internal.telephony.Phone");
            Integer simId1 = 0;
            Integer simId2 = 1;
            // Missing constants fall back to slots 0 and 1, but a missing Phone class has already
            // ended the method through the outer catch.
            try {
                Field f1 = cls.getField("GEMINI_SIM_1");
                f1.setAccessible(true);
                simId1 = (Integer)f1.get(null);
                Field f2 = cls.getField("GEMINI_SIM_2");
                f2.setAccessible(true);
                simId2 = (Integer)f2.get(null);
            } catch (Exception e) {
                // fall back to the default slot indices
                simId1 = 0;
                simId2 = 1;
            }
            String f = "";
            if (type == 0) {
                f = "getDeviceIdGemini";
            } else if (type == 1) {
                f = "getSubscriberIdGemini";
            }
            Method method = TelephonyManager.class.getDeclaredMethod(f,
                    new Class[] { Integer.TYPE });
            String sub01 = ((String)method.invoke(manager, new Object[] { simId1 })).trim();
            String sub02 = ((String)method.invoke(manager, new Object[] { simId2 })).trim();
            result = new ArrayList();
            if (isValidId(sub01))
                result.add(sub01);
            if (isValidId(sub02))
                result.add(sub02);
        } catch (Exception e) {
            Logger.log("getMtkDoubleSimNumber : " + e.getMessage());
        }
        return result;
    }

    /**
     * Obtains one TelephonyManager per slot through getDefault(int) and reads plain getDeviceId or
     * getSubscriberId from each. Unlike the Gemini variant, a type other than 0 or 1 leaves both
     * values empty and yields an empty list instead of null.
     */
    private static List getMtkSecondDoubleSimNumber(Context context, int type)
    {
        List result = null;
        try {
            TelephonyManager manager = getDefaultTelephonyManager(context);
            if (manager == null)
                return result;
            Class cls = Class.forName("com.android.internal.telephony.Phone");
            Integer simId1 = 0;
            Integer simId2 = 1;
            try {
                Field f1 = cls.getField("GEMINI_SIM_1");
                f1.setAccessible(true);
                simId1 = (Integer)f1.get(null);
                Field f2 = cls.getField("GEMINI_SIM_2");
                f2.setAccessible(true);
                simId2 = (Integer)f2.get(null);
            } catch (Exception e) {
                // fall back to the default slot indices
                simId1 = 0;
                simId2 = 1;
            }

            Method method = TelephonyManager.class.getMethod("getDefault",
                    new Class[] { Integer.TYPE });
            // The default manager is passed as the receiver; Method.invoke ignores the receiver if
            // getDefault is static.
            TelephonyManager manager01 = (TelephonyManager)method.invoke(manager,
                    new Object[] { simId1 });
            TelephonyManager manager02 = (TelephonyManager)method.invoke(manager,
                    new Object[] { simId2 });
            String sub01 = "";
            String sub02 = "";
            if (type == 0) {
                sub01 = manager01.getDeviceId().trim();
                sub02 = manager02.getDeviceId().trim();
            } else if (type == 1) {
                sub01 = manager01.getSubscriberId().trim();
                sub02 = manager02.getSubscriberId().trim();
            }
            result = new ArrayList();
            if (isValidId(sub01))
                result.add(sub01);
            if (isValidId(sub02))
                result.add(sub02);
        } catch (Exception e) {
            Logger.log("getMtkSecondDoubleSimNumber : " + e.getMessage());
        }
        return result;
    }

    /**
     * Uses the multi-SIM service registered as "phone_msim" and calls its getDeviceId(int) or
     * getSubscriberId(int) for slots 0 and 1 directly. The result is null if that service or class
     * is missing or a call fails, and an empty list for an unrecognised type.
     */
    public static List getQualcommDoubleSimNumber(Context context, int type) {
        List result = null;
        try {
            Class cls = Class.forName("android.telephony.MSimTelephonyManager");
            Object obj = context.getSystemService("phone_msim");
            if (obj != null) {
                String sub01 = "";
                String sub02 = "";
                if (type == 0) {
                    Method mId = cls.getMethod("getDeviceId", new Class[] { Integer.TYPE });
                    sub01 = ((String)mId.invoke(obj, new Object[] { Integer.valueOf(0) })).trim();
                    sub02 = ((String)mId.invoke(obj, new Object[] { Integer.valueOf(1) })).trim();
                } else if (type == 1) {
                    Method mSimId = cls.getMethod("getSubscriberId", new Class[] { Integer.TYPE });
                    sub01 = ((String)mSimId.invoke(obj, new Object[] { Integer.valueOf(0) })).trim();
                    sub02 = ((String)mSimId.invoke(obj, new Object[] { Integer.valueOf(1) })).trim();
                }
                result = new ArrayList();
                if (isValidId(sub01))
                    result.add(sub01);
                if (isValidId(sub02))
                    result.add(sub02);
            }
        } catch (Exception e) {
            Logger.log("getQualcommDoubleSimNumber : " + e.getMessage());
        }
        return result;
    }

    private static List getAndroidLDoubleSimNumber(Context context, int type) {
        List result = null;
        try {
            TelephonyManager manager = getDefaultTelephonyManager(context);
            if (manager == null)
                return result;
            // Slot ids come from PhoneConstants.SIM_ID_1 and SIM_ID_2, defaulting to 0 and 1 when
            // those fields are missing.
            Class cls = Class.forName("com.android.internal.telephony.PhoneConstants");
            Integer simId1 = 0;
            Integer simId2 = 1;
            try {
                Field f1 = cls.getField("SIM_ID_1");
                f1.setAccessible(true);
                simId1 = (Integer)f1.get(null);
                Field f2 = cls.getField("SIM_ID_2");
                f2.setAccessible(true);
                simId2 = (Integer)f2.get(null);
            } catch (Exception e) {
                // fall back to the default slot indices
                simId1 = 0;
                simId2 = 1;
            }
            String sub01 = "";
            String sub02 = "";
            if (type == 0) {
                // getDeclaredMethod finds the int-argument overload only if TelephonyManager
                // itself declares it. Otherwise NoSuchMethodException lands in the catch and the
                // method returns null.
                Method m = TelephonyManager.class.getDeclaredMethod("getDeviceId", new Class[] { Integer.TYPE });
                sub01 = ((String)m.invoke(manager, new Object[] { simId1 })).trim();
                sub02 = ((String)m.invoke(manager, new Object[] { simId2 })).trim();
            } else if (type == 1) {
                Method m = TelephonyManager.class.getDeclaredMethod("getSubscriberId",
                        new Class[] { Integer.TYPE });
                sub01 = ((String)m.invoke(manager, new Object[] { simId1 })).trim();
                sub02 = ((String)m.invoke(manager, new Object[] { simId2 })).trim();
            }
            result = new ArrayList();
            if (isValidId(sub01))
                result.add(sub01);
            if (isValidId(sub02))
                result.add(sub02);
        } catch (Exception e) {
            Logger.log("getAndroidLDoubleSimNumber : " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns the "phone" service when it is a TelephonyManager, and null otherwise or for a null
     * context.
     */
    private static TelephonyManager getDefaultTelephonyManager(Context context) {
        TelephonyManager result;
        if (context == null) {
            result = null;
        } else {
            Object obj = context.getSystemService("phone");
            if ((obj instanceof TelephonyManager)) {
                result = (TelephonyManager)obj;
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Gives an empty string when no TelephonyManager is available, and otherwise whatever the
     * platform reports as the SIM operator.
     */
    public static String getSimOperator(Context context) {
        String simOperator;
        TelephonyManager manager = getDefaultTelephonyManager(context);
        if (manager == null) {
            simOperator = "";
        } else {
            simOperator = manager.getSimOperator();
        }
        return simOperator;
    }

    /**
     * Builds a lowercase code that is usually just the country, so French in France gives "fr" and
     * German in Austria gives "at". Chinese in China or Taiwan and Portuguese in Brazil or
     * Portugal become pairs such as "zh-tw", and any English locale becomes "en". Chinese with
     * another country, such as Hong Kong, falls through to the country alone, "hk".
     */
    public static String getLocaleCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry().toLowerCase();
        String language = locale.getLanguage().toLowerCase();
        String locale_str = country;
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                locale_str = "zh-cn";
            } else if ("tw".equals(country)){
                locale_str = "zh-tw";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                locale_str = "pt-br";
            } else if ("pt".equals(country)) {
                locale_str = "pt-pt";
            }
        } else if ("en".equals(language)) {
            locale_str = "en";
        }

        return locale_str;
    }

    /**
     * Same lookup as getDefaultTelephonyManager but for any service name. A name that maps to
     * nothing, or to another type, yields null.
     */
    private static TelephonyManager getTelephonyManager(Context context, String serviceName) {
        TelephonyManager result;
        if (context == null) {
            result = null;
        } else {
            Object obj = context.getSystemService(serviceName);
            if ((obj instanceof TelephonyManager)) {
                result = (TelephonyManager)obj;
            } else {
                result = null;
            }
        }
        return result;
    }

    // an id is valid if it has 11 to 19 characters and is not one character repeated
    private static boolean isValidId(String id) {
        boolean valid;
        if (id == null) {
            valid = false;
        } else {
            int len = id.length();
            // Length is measured before trimming, but the repeat test runs on the trimmed value. A
            // mixed 15-digit value passes, values of ten or twenty characters fail, and fifteen
            // zeros fail as repeated.
            if ((len <= 10) || (len >= 20) || (isRepeatedChars(id.trim()))) {
                valid = false;
            } else {
                valid = true;
            }
        }
        return valid;
    }

}
