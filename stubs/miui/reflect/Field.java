package miui.reflect;

/**
 * Stand-in for the ROM's reflected field: a java.lang.reflect.Field found by name and type
 * descriptor (ReflectUtils.getSignature) on a class or its superclasses.
 */
public class Field {
    private final java.lang.reflect.Field field;

    private Field(java.lang.reflect.Field field) {
        this.field = field;
    }

    public static Field of(Class<?> cls, String name, String signature) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && ReflectUtils.getSignature(f.getType()).equals(signature)) {
                    f.setAccessible(true);
                    return new Field(f);
                }
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name + ":" + signature);
    }

    public Object get(Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
