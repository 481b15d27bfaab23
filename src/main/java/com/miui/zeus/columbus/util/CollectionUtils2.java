package com.miui.zeus.columbus.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 关于集合的工具方法类
 *
 */
public final class CollectionUtils2 {

    private CollectionUtils2() {
        //utilities class hide constructor
    }

    /**
     * 获取集合大小，如果集合为空或null，返回0
     */
    public static int sizeOf(Collection c) {
        // The overloads take Collection, Map and arrays, so a bare null literal is ambiguous and
        // will not compile; callers pass a typed reference.
        return c != null ? c.size() : 0;
    }

    /**
     * 获取数组大小，如果数组为空或null，返回0
     */
    public static <T> int sizeOf(T[] c) {
        // Only object arrays fit T[]; primitive arrays such as int[] do not match this overload.
        return c != null ? c.length : 0;
    }

    /**
     * 从list中获取指定位置的元素。
     * <p>
     * 检查list和idx的边界，边界越界则返回null,可避免出现java.lang.IndexOutOfBoundsException异常
     * </p>
     *
     * @param list   集合框
     * @param idx    索引位置
     * @param <ElementType> 元素类型
     * @return 索引位置的元素或 null(索引越界)
     */
    public static <ElementType> ElementType getListItem(final List<ElementType> list,
                                                        int idx) {
        if (list == null || idx < 0) {
            return null;
        } else {
            // idx < 0 is rejected above, so only the upper bound is checked before get.
            return sizeOf(list) > idx ? list.get(idx) : null;
        }
    }

    /**
     * 获取Map中key对应的Value。
     * <p>
     * 确保Map不为null.
     * </p>
     *
     * @param map 待获取的集合
     * @param key 待查询key
     * @param <KeyType> key的类型
     * @param <ValType> Value的类型
     * @return key对应的value或null(key查询不到或map为null)
     */
    public static <KeyType, ValType> ValType getMapValue(
            final Map<KeyType, ValType> map, KeyType key) {
        if (map == null) {
            return null;
        } else {
            // A null key is passed on unchanged; maps that reject null keys, such as
            // ConcurrentHashMap, throw here.
            return map.get(key);
        }
    }

    /**
     * 从一个数组中获取指定位置的元素。
     * <p>
     * 检查数组和idx的边界，边界越界则返回null,可避免出现java.lang.IndexOutOfBoundsException异常
     * </p>
     *
     * @param array 原始数组
     * @param idx   索引位置
     * @param <ElementType> 元素类型
     * @return 索引位置的元素或null(索引越界或null)
     */
    public static <ElementType> ElementType getArrayItem(
            final ElementType[] array, int idx) {
        if (array == null || idx < 0) {
            return null;
        } else {
            return sizeOf(array) > idx ? array[idx] : null;
        }
    }

    /**
     * 返回一个不为null的list，如果list不为null就原样返回；否则返回一个空List.
     *
     * @param list 待检查的list
     * @return list 返回不为null的list
     */
    @SuppressWarnings("unchecked")
    public static List nonNullList(final List list) {
        // For a null input the shared immutable Collections.EMPTY_LIST is returned, so adding to
        // the result then throws UnsupportedOperationException.
        return list != null ? list : Collections.EMPTY_LIST;
    }

    /**
     * 返回一个不为null的Map，如果map不为null就原样返回；否则返回一个空Map.
     *
     * @param map 待检查的Map
     * @return map 返回不为null的map
     */
    @SuppressWarnings("unchecked")
    public static Map nonNullMap(final Map map) {
        // Same rule: the empty map returned for null cannot be modified.
        return map != null ? map : Collections.EMPTY_MAP;
    }

    /**
     * 返回一个不为null的Set，如果set不为null就原样返回；否则返回一个空Set.
     *
     * @param set 待检查的Set
     * @return Set 返回不为null的Set
     */
    @SuppressWarnings("unchecked")
    public static Set nonNullSet(final Set set) {
        // Same rule: the empty set returned for null cannot be modified.
        return set != null ? set : Collections.EMPTY_SET;
    }

    /**
     * 返回给定Map的大小。
     * <p>
     * 如果Map不为null，返回map的大小；反之返回0.
     * </p>
     *
     * @param map 待检测的Map
     * @return Map的大小
     */
    public static int sizeOf(final Map map) {
        return map != null ? map.size() : 0;
    }

    /**
     * 检测给定的集合是否为空，如果集合为null或size为0，返回true;反之返回false
     *
     * @param c 集合
     * @return 如果集合为null或size为0，返回true;反之返回false
     */
    public static boolean isEmpty(final Collection c) {
        return sizeOf(c) == 0;
    }

    /**
     * 检测给定的数组是否为空，如果数组为null或size为0，返回true;反之返回false
     *
     * @param a 数组对象
     * @return 如果数组为null或size为0，返回true;反之返回false
     */
    public static <T> boolean isEmpty(final T[] a) {
        return sizeOf(a) == 0;
    }

    /**
     * 检测给定的集合是否不为空，sizeOf(c)大于0,返回true;反之返回false
     *
     * @param c 集合
     * @return 如果集合为null或sizeOf(c)为0，返回false;反之返回true
     */
    public static boolean isNotEmpty(final Collection c) {
        return !isEmpty(c);
    }

    /**
     * 检测给定的Map对象是否为空
     *
     * @param m Map对象
     * @return 如果Map为null或size为0，返回true;反之返回false
     */
    public static boolean isEmpty(final Map m) {
        return sizeOf(m) == 0;
    }

    /**
     * 检测给定的数组对象是否不为空
     *
     * @param a 数组对象
     * @return 如果数组对象为null或size为0，返回false;反之返回true
     */
    public static <T> boolean isNotEmpty(final T[] a) {
        return !isEmpty(a);
    }

    /**
     * 检测给定的Map对象是否不为空
     *
     * @param m Map对象
     * @return 如果Map为null或size为0，返回false;反之返回true
     */
    public static boolean isNotEmpty(final Map m) {
        return !isEmpty(m);
    }
}
