package miui.reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for the ROM's reflected method: a java.lang.reflect.Method found by name and
 * descriptor (ReflectUtils.getSignature) on a class or its superclasses.
 */
public class Method {
    private final java.lang.reflect.Method method;

    private Method(java.lang.reflect.Method method) {
        this.method = method;
    }

    public static Method of(Class<?> cls, String name, String signature) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && ReflectUtils.getSignature(m.getParameterTypes(), m.getReturnType()).equals(signature)) {
                    m.setAccessible(true);
                    return new Method(m);
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + signature);
    }

    public void invoke(Class<?> cls, Object target, Object... args) {
        invokeObject(cls, target, args);
    }

    public Object invokeObject(Class<?> cls, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
