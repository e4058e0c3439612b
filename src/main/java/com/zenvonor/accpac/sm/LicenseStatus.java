package com.zenvonor.accpac.sm;

import java.util.HashMap;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * License status.
 */
@Immutable
@ThreadSafe
public enum LicenseStatus
{

    /** Licensed. */
    OK,
    /** Status not known. */
    NotKnown,
    /** License expired. */
    Expired;

    /** Enum values hashed by A4wapi value */
    private static final HashMap<Integer, LicenseStatus> A4wapiValue = new HashMap<Integer, LicenseStatus>(3);

    static
    {
        /* Build map from A4W values to enum values. */
        A4wapiValue.put(0, OK);
        A4wapiValue.put(-1, NotKnown);
        A4wapiValue.put(-2, Expired);
    }

    static LicenseStatus getEnumOfNative(final int nativeValue)
    {
        return A4wapiValue.get(Integer.valueOf(nativeValue));
    }

};
