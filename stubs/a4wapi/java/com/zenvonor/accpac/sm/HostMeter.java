/*
 * Stand-in for the ERP host's side of Meter: the meters that the host's processes run. The host
 * raises a meter's events (create, level, label, cancel poll, destroy) through Meter.meterListen,
 * as the real host does, and learns of a cancel through Meter.meterRequestCancel.
 */
package com.zenvonor.accpac.sm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class HostMeter {

    /** The event types of Meter.meterListen. */
    private static final int CREATE = 0, DESTROY = 1, LEVEL = 2, LABEL = 3, CANCEL = 4;
    /** Meter.meterListen, which the host calls as the real host's native code does. */
    private static final Method LISTEN;
    static {
        try {
            LISTEN = Meter.class.getDeclaredMethod("meterListen", byte[].class, byte[].class);
            LISTEN.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    /** The meters of which a cancel was requested. */
    private static final Set<Integer> canceled = ConcurrentHashMap.newKeySet();

    private HostMeter() {
    }

    static void meterStatic() {
    }

    static void meterRequestCancel(Meter self, int m) {
        canceled.add(m);
    }

    /** Creates a meter with a label and a gauge for the program. @return its handle. */
    static int create(int pib, String caption, boolean cancelable) {
        int m = HostSite.newHandle();
        listen(m, CREATE, pib, 1, cancelable ? 1 : 0, 1, caption);
        return m;
    }

    static void level(int m, int level) {
        listen(m, LEVEL, level, 0, 0, 0, "");
    }

    static void label(int m, String label) {
        listen(m, LABEL, 0, 0, 0, 0, label);
    }

    /** Polls the meter for a cancel. @return whether a cancel was requested. */
    static boolean canceled(int m) {
        if (!canceled.contains(m))
            return false;
        listen(m, CANCEL, 0, 0, 0, 0, "");
        return true;
    }

    static void destroy(int m) {
        canceled.remove(m);
        listen(m, DESTROY, 0, 0, 0, 0, "");
    }

    /** Raises the event: meter, type and four more longs (CREATE: program, label, cancelable, gauge; LEVEL: level). */
    private static void listen(int m, int type, int a, int b, int c, int d, String text) {
        byte[] event = new byte[24];
        int[] longs = { m, type, a, b, c, d };
        for (int i = 0; i < longs.length; i++)
            A4wapi.toA4wLong(longs[i], event, 4 * i);
        try {
            LISTEN.invoke(null, event, HostSite.sz(text));
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r)
                throw r;
            if (e.getCause() instanceof java.lang.Error r)
                throw r;
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
