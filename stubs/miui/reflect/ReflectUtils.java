package miui.reflect;

/**
 * Stand-in for the ROM's reflection helpers: JVM type descriptors, the signatures that Field.of and
 * Method.of take.
 */
public class ReflectUtils {
    /**
     * The descriptor of a method taking parameterTypes and returning returnType, e.g.
     * "(IJJ)Ljava/util/List;".
     */
    public static String getSignature(Class<?>[] parameterTypes, Class<?> returnType) {
        StringBuilder signature = new StringBuilder("(");
        if (parameterTypes != null) {
            for (Class<?> type : parameterTypes) {
                signature.append(getSignature(type));
            }
        }
        return signature.append(')').append(getSignature(returnType)).toString();
    }

    /**
     * The descriptor of one type, e.g. "I", "[B" or "Ljava/lang/String;".
     */
    public static String getSignature(Class<?> type) {
        if (type == Void.TYPE) return "V";
        if (type == Boolean.TYPE) return "Z";
        if (type == Byte.TYPE) return "B";
        if (type == Character.TYPE) return "C";
        if (type == Short.TYPE) return "S";
        if (type == Integer.TYPE) return "I";
        if (type == Long.TYPE) return "J";
        if (type == Float.TYPE) return "F";
        if (type == Double.TYPE) return "D";
        if (type.isArray()) return "[" + getSignature(type.getComponentType());
        return "L" + type.getName().replace('.', '/') + ";";
    }
}
