/*
 * Part of the stand-in for the ERP host: tells the stand-in native shim (stubs/a4wapi/shim.c)
 * which native methods of the library to bind to which static methods of the stand-in.
 * Native X.name(args) binds to HostX.name(args) of this package, an instance native to
 * HostX.name(X self, args); natives without such a method stay unbound.
 */
package com.zenvonor.accpac.sm;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

final class HostBinder {

    private HostBinder() {
    }

    /** @return six items a native: class, name, signature, host class, host signature, type codes. */
    static Object[] bindings() throws Exception {
        List<Object> result = new ArrayList<>();
        File dir = new File(HostBinder.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String pkg = HostBinder.class.getPackage().getName();
        String[] names = new File(dir, pkg.replace('.', '/')).list();
        ClassLoader loader = HostBinder.class.getClassLoader();
        for (String file : names == null ? new String[0] : names) {
            if (!file.startsWith("Host") || !file.endsWith(".class") || file.contains("$"))
                continue;
            String hostName = pkg + "." + file.substring(0, file.length() - ".class".length());
            Class<?> target;
            try {
                target = Class.forName(pkg + "." + hostName.substring(pkg.length() + 5), false, loader);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Class<?> host = Class.forName(hostName, false, loader);
            for (Method m : target.getDeclaredMethods()) {
                if (!Modifier.isNative(m.getModifiers()))
                    continue;
                boolean isStatic = Modifier.isStatic(m.getModifiers());
                List<Class<?>> params = new ArrayList<>();
                if (!isStatic)
                    params.add(target);
                params.addAll(List.of(m.getParameterTypes()));
                Method h;
                try {
                    h = host.getDeclaredMethod(m.getName(), params.toArray(new Class<?>[0]));
                } catch (NoSuchMethodException e) {
                    continue;
                }
                if (!Modifier.isStatic(h.getModifiers()) || h.getReturnType() != m.getReturnType())
                    throw new IllegalStateException("Host method " + h + " does not match " + m);
                StringBuilder codes = new StringBuilder().append(code(m.getReturnType())).append(isStatic ? 'S' : 'I');
                for (Class<?> p : m.getParameterTypes())
                    codes.append(code(p));
                result.add(target);
                result.add(m.getName());
                result.add(signature(List.of(m.getParameterTypes()), m.getReturnType()));
                result.add(host);
                result.add(signature(params, h.getReturnType()));
                result.add(codes.toString());
            }
        }
        return result.toArray();
    }

    private static char code(Class<?> c) {
        return c.isPrimitive() ? descriptor(c).charAt(0) : 'L';
    }

    private static String signature(List<Class<?>> params, Class<?> ret) {
        StringBuilder s = new StringBuilder("(");
        for (Class<?> p : params)
            s.append(descriptor(p));
        return s.append(')').append(descriptor(ret)).toString();
    }

    private static String descriptor(Class<?> c) {
        if (c.isArray())
            return c.getName().replace('.', '/');
        if (!c.isPrimitive())
            return "L" + c.getName().replace('.', '/') + ";";
        return String.valueOf("ZBCSIJFDV".charAt(List.of(boolean.class, byte.class, char.class, short.class, int.class,
                long.class, float.class, double.class, void.class).indexOf(c)));
    }
}
