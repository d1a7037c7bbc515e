/*
 * Builds a one-line text dump of an object graph through reflection. dump() starts dump0 at the
 * root under its simple class name. dump0 prints simple values as name:value and other objects as
 * name(ID:identity hash){...}, recursing into array elements or instance fields. Each dumper
 * records the identity hashes it has expanded, so shared or cyclic references are expanded once,
 * while the field lists per class are cached statically for all dumpers. Arrays, collections and
 * maps with more than 100 elements are cut short or summarised, and fields named in the omit list
 * are left out.
 */
package jaltenix.ff.common.core.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * Class that will Print the content of a class
 */
class ObjectDumper {
    private static final String OPEN = "{";
    private static final String CLOSE = "}";
    private static final String ARRAY_OPEN = "[";
    private static final String ARRAY_CLOSE = "]";
    /**
     * Limit on the array elements printed, and the size above which a collection or map is
     * summarised instead of printed.
     */
    private static final int MAX = 100;
    /**
     * Field lists per class, shared by all instances; Hashtable synchronises access from
     * concurrent dumps.
     */
    private static final Map<Class, List<Field>> sClassFields = new Hashtable<>();
    private final Object mObject;
    private final StringBuilder mStringBuilder = new StringBuilder();
    /**
     * Identity hash codes of the objects already expanded in this dump.
     */
    private final List<Long> mPrinted = new ArrayList<>();
    /**
     * Field names to leave out; the second constructor may set this to null, which turns filtering
     * off.
     */
    private List<String> mOmitKeys = new ArrayList<>();

    /**
     * Constructor
     * @param pObject
     */
    ObjectDumper(final Object pObject) {
        super();
        mObject = pObject;
    }

    /**
     * Constructor
     * @param pObject
     * @param pOmitKeys
     */
    ObjectDumper(final Object pObject,
                 final List<String> pOmitKeys) {
        super();
        mObject = pObject;
        mOmitKeys = pOmitKeys;
    }

    private void open() {
        mStringBuilder.append(OPEN);
    }

    private void close() {
        mStringBuilder.append(CLOSE);
    }

    /**
     * Simple types are printed with their toString instead of being expanded: primitives,
     * java.lang, java.sql and sun classes, Date, TimeZone, enums, and any Collection or Map.
     */
    private boolean isSimple(final Class pClazz) {
        return ((pClazz.isPrimitive()) ||
                (pClazz.getName()
                        .startsWith("java.lang.")) ||
                (pClazz.equals(Date.class)) ||
                (pClazz.getName()
                        .startsWith("java.sql")) ||
                (pClazz.equals(TimeZone.class)) ||
                (pClazz.getName()
                        .startsWith("sun")) ||
                (Collection.class.isAssignableFrom(pClazz)) ||
                (Map.class.isAssignableFrom(pClazz)) ||
                (pClazz.isEnum()));
    }

    String dump() {
        try {
            final String name = (mObject != null) ? mObject.getClass()
                    .getSimpleName() : "";
            dump0(name, mObject);
        } catch (final Exception e) {
            // A failure is appended after whatever was already written, so the caller still gets a
            // partial dump.
            mStringBuilder.append(e);
        }
        return mStringBuilder.toString();
    }

    private void dump0(final String pName, final Object pValue) {
        if (pValue == null || isSimple(pValue.getClass())) {
            mStringBuilder.append(pName);
            mStringBuilder.append(":");
            // With MAX at 100, a 101-element list named items prints as "items:*** Large List with
            // size 101 ***", while a list of 100 prints in full.
            if (pValue instanceof Collection && (((Collection) pValue).size() > MAX)) {
                mStringBuilder.append("*** Large List with size " + ((Collection) pValue).size() + " ***");
            } else if (pValue instanceof Map && (((Map) pValue).size() > MAX)) {
                mStringBuilder.append("*** Large Map with size " + ((Map) pValue).size() + " ***");
            } else {
                mStringBuilder.append(pValue);
            }
            return;
        }
        // A class Foo with a String field name holding "x" dumps as "Foo(ID:<hash>){name:x}".
        final long hashcode = System.identityHashCode(pValue);
        mStringBuilder.append(pName);
        mStringBuilder.append("(ID:");
        mStringBuilder.append(hashcode);
        mStringBuilder.append(")");
        // objects already printed are only referenced by ID to avoid cycles
        if (!mPrinted.contains(hashcode)) {
            mPrinted.add(hashcode);
            open();
            if (pValue.getClass()
                    .isArray()) {
                final int length = Array.getLength(pValue);
                mStringBuilder.append(ARRAY_OPEN);
                for (int i = 0; i < length; i++) {
                    // An array of 150 prints elements 0 to 99, then ", .....150 Total".
                    if (i >= MAX) {
                        mStringBuilder.append(", .....").append(length)
                                .append(" Total");
                        break;
                    }
                    final Object arrayElement = Array.get(pValue, i);
                    if (i != 0) {
                        mStringBuilder.append(", ");
                    }
                    // Array elements are named by their index.
                    dump0("" + i, arrayElement);
                }
                mStringBuilder.append(ARRAY_CLOSE);
            } else {
                final List<Field> fields = getAllFields(pValue.getClass());
                for (int fieldsCounter = 0; fieldsCounter < fields.size(); fieldsCounter++) {
                    if (fieldsCounter != 0) {
                        mStringBuilder.append(", ");
                    }
                    final Field f = fields.get(fieldsCounter);
                    final String fieldName = f.getName();
                    Object fieldValue;
                    try {
                        fieldValue = f.get(pValue);
                    } catch (final Exception e) {
                        // An unreadable field shows its exception text as its value, so one
                        // failure does not stop the dump.
                        fieldValue = e + "";
                    }
                    dump0(fieldName, fieldValue);
                }
            }
            close();
        }
    }

    private List<Field> getAllFields(final Class pClazz) {
        List<Field> allFields = sClassFields.get(pClazz);
        if (null == allFields) {
            allFields = new ArrayList<>();
            final List<Field> complexFields = new ArrayList<>();
            // Walks up the superclasses to include inherited fields, stopping before Object;
            // static fields are skipped.
            for (Class clazz = pClazz; clazz != Object.class; clazz = clazz.getSuperclass()) {
                final Field[] fields = clazz.getDeclaredFields();
                for (final Field field : fields) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        if (isSimple(field.getType())) {
                            allFields.add(field);
                        } else {
                            complexFields.add(field);
                        }
                    }
                }
            }
            // Simple-typed fields come first, then those that expand, so short values appear
            // before nested objects.
            allFields.addAll(complexFields);
            // The list is cached before omit filtering, so the cache holds all instance fields.
            sClassFields.put(pClazz, allFields);
        }
        if (mOmitKeys != null) {
            // work on a copy so the shared cache keeps all fields
            allFields = new ArrayList<>(allFields);
            final ListIterator<Field> iter = allFields.listIterator();
            while (iter.hasNext()) {
                if (mOmitKeys.contains(iter.next()
                                               .getName())) {
                    iter.remove();
                }
            }
        }
        return allFields;
    }
}
