package com.dataeye.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Gathers device ids and subscriber ids from every telephony source it can reach, including vendor
 * dual-SIM APIs found by reflection. Every value must pass isValidId before it is returned.
 */
public class DeviceIdCollector
{
    /**
     * Service names tried in turn. A name the device does not register yields no TelephonyManager
     * and is skipped.
     */
    private static String[] phoneServiceNames = { "phone", "phone1", "phone2", "SpreadDoubleSim" };

    /**
     * Returns true when every character equals the first. An empty string returns true and null
     * returns false. isValidId only calls this after its length check passes.
     */
    private static Boolean isRepeatedChars(String paramString)
    {
        Boolean result;
        if (paramString != null)
        {
            // This value is only kept when the string is empty, and then the loop does not run, so
            // it is never compared.
            char c = '0';
            if (paramString.length() > 0)
                c = paramString.charAt(0);
            result = true;
            for (int i = 0; i < paramString.length(); i++)
                if (c != paramString.charAt(i))
                    return false;
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Returns the distinct valid device ids from all sources. The result is never null; it is an
     * empty list when nothing is found. Order follows HashMap iteration, not the order in which
     * the sources were queried.
     */
    public static List getDeviceIds(Context paramContext)
    {
        HashMap localHashMap = new HashMap();
        List localList1 = new ArrayList();
        List localList2 = new ArrayList();
        for (String serviceName : phoneServiceNames)
        {
            TelephonyManager localTelephonyManager = getTelephonyManager(paramContext, serviceName);
            if (localTelephonyManager != null)
            {
                String str = localTelephonyManager.getDeviceId();
                // Values from the named services are checked trimmed but stored untrimmed. The
                // vendor lists already hold trimmed values.
                if ((str != null) && (isValidId(str.trim()).booleanValue()))
                    localList2.add(str);
            }
        }
        // Type 0 asks each vendor helper for device ids. A helper returns null when its API is
        // missing or any call fails, so each list is null-checked before merging.
        List qualList = getQualcommDoubleSimNumber(paramContext, 0);
        if ((qualList != null) && (qualList.size() > 0))
            localList2.addAll(qualList);
        List mtkList = getMtkDoubleSimNumber(paramContext, 0);
        if ((mtkList != null) && (mtkList.size() > 0))
            localList2.addAll(mtkList);
        List mtkSecondList = getMtkSecondDoubleSimNumber(paramContext, 0);
        if ((mtkSecondList != null) && (mtkSecondList.size() > 0))
            localList2.addAll(mtkSecondList);
        List androidLList = getAndroidLDoubleSimNumber(paramContext, 0);
        if ((androidLList != null) && (androidLList.size() > 0))
            localList2.addAll(androidLList);
        // Revalidates everything and uses map keys to drop duplicates, because the same id can
        // come from both a named service and a vendor API.
        for (String imei : (List<String>) localList2)
            if ((imei != null) && (isValidId(imei.trim()).booleanValue()))
                localHashMap.put(imei, "");
        for (String key : (Set<String>) localHashMap.keySet())
            localList1.add(key);
        return localList1;
    }

    /**
     * Same as getDeviceIds but for subscriber ids, passing type 1 to every vendor helper.
     */
    public static List getSubscriberIds(Context paramContext)
    {
        HashMap localHashMap = new HashMap();
        List localList1 = new ArrayList();
        List localList2 = new ArrayList();
        for (String serviceName : phoneServiceNames)
        {
            TelephonyManager localTelephonyManager = getTelephonyManager(paramContext, serviceName);
            if (localTelephonyManager != null)
            {
                String str = localTelephonyManager.getSubscriberId();
                if ((str != null) && (isValidId(str.trim()).booleanValue()))
                    localList2.add(str);
            }
        }
        List qualList = getQualcommDoubleSimNumber(paramContext, 1);
        if ((qualList != null) && (qualList.size() > 0))
            localList2.addAll(qualList);
        List mtkList = getMtkDoubleSimNumber(paramContext, 1);
        if ((mtkList != null) && (mtkList.size() > 0))
            localList2.addAll(mtkList);
        List mtkSecondList = getMtkSecondDoubleSimNumber(paramContext, 1);
        if ((mtkSecondList != null) && (mtkSecondList.size() > 0))
            localList2.addAll(mtkSecondList);
        List androidLList = getAndroidLDoubleSimNumber(paramContext, 1);
        if ((androidLList != null) && (androidLList.size() > 0))
            localList2.addAll(androidLList);
        for (String imei : (List<String>) localList2)
            if ((imei != null) && (isValidId(imei.trim()).booleanValue()))
                localHashMap.put(imei, "");
        for (String key : (Set<String>) localHashMap.keySet())
            localList1.add(key);
        return localList1;
    }

    /**
     * Reads both slots through getDeviceIdGemini or getSubscriberIdGemini on the default
     * TelephonyManager. Any failure, including a null id from either slot, makes the whole result
     * null rather than a partial list.
     */
    private static List getMtkDoubleSimNumber(Context context, int type)
    {
        List result = null;
        try {
            TelephonyManager manager = getDefaultTelephonyManager(context);
            if (manager == null)
                return result;
            Class cls = Class.forName("com.android.internal.telephony.Phone");
            Integer simId1 = Integer.valueOf("0");
            Integer simId2 = Integer.valueOf("1");
            // Slot numbers come from the public GEMINI_SIM_1 and GEMINI_SIM_2 fields when they
            // exist. Otherwise slots 0 and 1 are used.
            try {
                Field f1 = cls.getField("GEMINI_SIM_1");
                f1.setAccessible(true);
                simId1 = (Integer)f1.get(null);
                Field f2 = cls.getField("GEMINI_SIM_2");
                f2.setAccessible(true);
                simId2 = (Integer)f2.get(null);
            } catch (Exception e) {
                // fall back to the default slot indices
                simId1 = Integer.valueOf("0");
                simId2 = Integer.valueOf("1");
            }
            String f = "";
            if (type == 0) {
                f = "getDeviceIdGemini";
            } else if (type == 1) {
                f = "getSubscriberIdGemini";
            }
            // A type other than 0 or 1 leaves the name empty, so the lookup throws and null is
            // returned. getDeclaredMethod only finds methods declared on TelephonyManager itself.
            // Without setAccessible, a non-public match fails on invoke.
            Method method = TelephonyManager.class.getDeclaredMethod(f,
                    new Class[] { Integer.TYPE });
            String sub01 = ((String)method.invoke(manager, new Object[] { simId1 })).trim();
            String sub02 = ((String)method.invoke(manager, new Object[] { simId2 })).trim();
            result = new ArrayList();
            if (isValidId(sub01).booleanValue())
                result.add(sub01);
            if (isValidId(sub02).booleanValue())
                result.add(sub02);
        } catch (Exception e) {
            Logger.log("getMtkDoubleSimNumber : " + e.getMessage());
        }
        return result;
    }

    /**
     * Gets one TelephonyManager per slot through getDefault(int) and reads the ids from each. A
     * null manager or a null id for either slot throws, and the result is then null.
     */
    private static List getMtkSecondDoubleSimNumber(Context context, int type)
    {
        List result = null;
        try {
            TelephonyManager manager = getDefaultTelephonyManager(context);
            if (manager == null)
                return result;
            Class cls = Class.forName("com.android.internal.telephony.Phone");
            Integer simId1 = Integer.valueOf("0");
            Integer simId2 = Integer.valueOf("1");
            try {
                Field f1 = cls.getField("GEMINI_SIM_1");
                f1.setAccessible(true);
                simId1 = (Integer)f1.get(null);
                Field f2 = cls.getField("GEMINI_SIM_2");
                f2.setAccessible(true);
                simId2 = (Integer)f2.get(null);
            } catch (Exception e) {
                // fall back to the default slot indices
                simId1 = Integer.valueOf("0");
                simId2 = Integer.valueOf("1");
            }

            // If getDefault is static, the receiver passed to invoke is ignored.
            Method method = TelephonyManager.class.getMethod("getDefault",
                    new Class[] { Integer.TYPE });
            TelephonyManager manager01 = (TelephonyManager)method.invoke(manager,
                    new Object[] { simId1 });
            TelephonyManager manager02 = (TelephonyManager)method.invoke(manager,
                    new Object[] { simId2 });
            String sub01 = "";
            String sub02 = "";
            // With a type other than 0 or 1 both ids stay empty, so an empty list is returned, not
            // null.
            if (type == 0) {
                sub01 = manager01.getDeviceId().trim();
                sub02 = manager02.getDeviceId().trim();
            } else if (type == 1) {
                sub01 = manager01.getSubscriberId().trim();
                sub02 = manager02.getSubscriberId().trim();
            }
            result = new ArrayList();
            if (isValidId(sub01).booleanValue())
                result.add(sub01);
            if (isValidId(sub02).booleanValue())
                result.add(sub02);
        } catch (Exception e) {
            Logger.log("getMtkSecondDoubleSimNumber : " + e.getMessage());
        }
        return result;
    }

    /**
     * Uses the phone_msim service and its getDeviceId(int) or getSubscriberId(int) for slots 0 and
     * 1. Returns null when the class is missing, the service is absent, the context is null or a
     * call fails. An unknown type gives an empty list.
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
                if (isValidId(sub01).booleanValue())
                    result.add(sub01);
                if (isValidId(sub02).booleanValue())
                    result.add(sub02);
            }
        } catch (Exception e) {
            Logger.log("getQualcommDoubleSimNumber : " + e.getMessage());
        }
        return result;
    }

    /**
     * Follows the same pattern with SIM_ID_1 and SIM_ID_2 from PhoneConstants and the per-slot
     * getDeviceId(int) and getSubscriberId(int) of TelephonyManager.
     */
    private static List getAndroidLDoubleSimNumber(Context context, int type) {
        List result = null;
        try {
            TelephonyManager manager = getDefaultTelephonyManager(context);
            if (manager == null)
                return result;
            Class cls = Class.forName("com.android.internal.telephony.PhoneConstants");
            Integer simId1 = Integer.valueOf("0");
            Integer simId2 = Integer.valueOf("1");
            try {
                Field f1 = cls.getField("SIM_ID_1");
                f1.setAccessible(true);
                simId1 = (Integer)f1.get(null);
                Field f2 = cls.getField("SIM_ID_2");
                f2.setAccessible(true);
                simId2 = (Integer)f2.get(null);
            } catch (Exception e) {
                // fall back to the default slot indices
                simId1 = Integer.valueOf("0");
                simId2 = Integer.valueOf("1");
            }
            String sub01 = "";
            String sub02 = "";
            if (type == 0) {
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
            if (isValidId(sub01).booleanValue())
                result.add(sub01);
            if (isValidId(sub02).booleanValue())
                result.add(sub02);
        } catch (Exception e) {
            Logger.log("getAndroidLDoubleSimNumber : " + e.getMessage());
        }
        return result;
    }

    /**
     * Equivalent to getTelephonyManager(context, "phone"). A null context and a service that is
     * not a TelephonyManager both give null, so callers only need a null check.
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
     * Returns an empty string when no TelephonyManager is available. Otherwise it returns whatever
     * the manager reports.
     */
    public static String getSimOperator(Context paramContext) {
        String simOperator;
        TelephonyManager localTelephonyManager = getDefaultTelephonyManager(paramContext);
        if (localTelephonyManager == null) {
            simOperator = "";
        } else {
            simOperator = localTelephonyManager.getSimOperator();
        }
        return simOperator;
    }

    /**
     * Returns a lowercase code. zh and pt combine language and country for the listed regions, en
     * gives "en", and anything else gives the country alone. For example zh_TW gives "zh-tw",
     * en_GB gives "en", zh_HK gives "hk", fr_FR gives "fr", and a locale with no country gives "".
     */
    public static String getLocaleCode(Context paramContext) {
        Locale locale = paramContext.getResources().getConfiguration().locale;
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
    private static Boolean isValidId(String paramString) {
        Boolean valid;
        if (paramString == null) {
            valid = Boolean.valueOf(false);
        } else {
            Integer len = Integer.valueOf(paramString.length());
            // The length is measured before trimming, but the repeat check uses the trimmed
            // string. For example, twelve zeros pass the length check and are then rejected as
            // repeated.
            if ((len.intValue() <= 10) || (len.intValue() >= 20) || (isRepeatedChars(paramString.trim()).booleanValue())) {
                valid = Boolean.valueOf(false);
            } else {
                valid = Boolean.valueOf(true);
            }
        }
        return valid;
    }

}
