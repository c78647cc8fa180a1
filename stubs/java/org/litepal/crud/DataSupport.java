// Stand-in for LitePal's DataSupport: rows of each subclass live in the platform SQLite database
// "litepal.db", one table per class (simple name), one column per persistable field, keyed by id.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.ralvoro.XApp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class DataSupport {

    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final Set<Class<?>> CREATED = new HashSet<>();
    private static Context context;
    private static SQLiteDatabase db;

    /** Row id; 0 while the object is not stored. */
    private transient long baseObjId;

    /** Where clause and its args that identify this row for saveOrUpdate(); null means none. */
    public String[] getUnique() {
        return null;
    }

    /** Inserts the object, or updates its row when it is already stored. */
    public boolean save() {
        SQLiteDatabase d = open(getClass());
        String t = q(getClass().getSimpleName());
        if (baseObjId > 0 && d.update(t, values(), "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = d.insert(t, "id", values());
        if (id == -1) return false;
        setId(id);
        return true;
    }

    /** Updates the rows matching getUnique() (taking the first one's id), else saves. */
    public boolean saveOrUpdate() {
        // LitePal's saveOrUpdate takes the where clause and its args as parameters. Here they come
        // from getUnique(), whose null default turns this into a plain save(). When several rows
        // match, the first one's id is kept, and the update still writes every matching row.
        String[] u = getUnique();
        if (u == null || u.length == 0) return save();
        SQLiteDatabase d = open(getClass());
        String t = q(getClass().getSimpleName());
        String[] args = Arrays.copyOfRange(u, 1, u.length);
        SQLiteStatement s = d.compileStatement("SELECT id FROM " + t + " WHERE " + u[0] + " ORDER BY id LIMIT 1");
        try {
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) s.bindNull(i + 1);
                else s.bindString(i + 1, args[i]);
            }
            setId(s.simpleQueryForLong());
        } catch (SQLiteDoneException none) {
            return save();
        } finally {
            s.close();
        }
        return d.update(t, values(), u[0], args) > 0;
    }

    /** Deletes the stored row; returns the number of rows deleted. */
    public int delete() {
        if (baseObjId <= 0) return 0;
        int n = open(getClass()).delete(q(getClass().getSimpleName()), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        setId(0);
        return n;
    }

    /** conditions[0] is a where clause with ? placeholders, the rest are its args. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> c, long... ids) {
        if (ids.length == 0) return query(c, null, null, null);
        StringBuilder w = new StringBuilder("id IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            w.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return query(c, w.append(')').toString(), args, null);
    }

    /** First row matching the where clause, or null. */
    public static <T> T getObject(Class<T> c, String where, String... args) {
        List<T> l = query(c, where, args, "1");
        return l.isEmpty() ? null : l.get(0);
    }

    public static class ClusterQuery {
        private final String[] conditions;

        ClusterQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> c) {
            if (conditions == null || conditions.length == 0) return query(c, null, null, null);
            return query(c, conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length), null);
        }
    }

    private static <T> List<T> query(Class<T> c, String where, String[] args, String limit) {
        List<T> out = new ArrayList<>();
        Cursor cur = open(c).query(q(c.getSimpleName()), null, where, args, null, null, "id", limit);
        try {
            while (cur.moveToNext()) out.add(read(c, cur));
        } finally {
            cur.close();
        }
        return out;
    }

    private static <T> T read(Class<T> c, Cursor cur) {
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            T o = k.newInstance();
            ((DataSupport) o).baseObjId = cur.getLong(cur.getColumnIndexOrThrow("id"));
            for (Field f : fields(c)) {
                int i = cur.getColumnIndex(isId(f) ? "id" : f.getName());
                if (i < 0) continue;
                Class<?> t = f.getType();
                if (cur.isNull(i)) {
                    if (!t.isPrimitive()) f.set(o, null);
                } else if (t == String.class) {
                    f.set(o, cur.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(o, cur.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(o, cur.getLong(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(o, cur.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(o, cur.getDouble(i));
                } else {
                    f.set(o, cur.getLong(i) != 0);
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private ContentValues values() {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                if (isId(f)) continue;
                String n = q(f.getName());
                Object v = f.get(this);
                if (v == null) cv.putNull(n);
                else if (v instanceof String) cv.put(n, (String) v);
                else if (v instanceof Boolean) cv.put(n, (Boolean) v);
                else if (v instanceof Float || v instanceof Double) cv.put(n, ((Number) v).doubleValue());
                else cv.put(n, ((Number) v).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    /** Keeps the row id, mirrored into the bean's own int/long id field if it has one. */
    private void setId(long id) {
        baseObjId = id;
        try {
            for (Field f : fields(getClass())) {
                if (isId(f)) f.set(this, f.getType() == int.class || f.getType() == Integer.class ? (Object) (int) id : (Object) id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the database (again when the application context changed) and creates or widens the table. */
    private static synchronized SQLiteDatabase open(Class<?> c) {
        Context ctx = XApp.getContext();
        if (db == null || ctx != context || !db.isOpen()) {
            context = ctx;
            db = ctx.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            CREATED.clear();
        }
        // Each class's table is created or widened the first time that class is used after the
        // database opens; LitePal instead builds tables from the classes listed in litepal.xml and
        // alters them only when its configured version rises. Columns are only ever added here,
        // never dropped or retyped.
        if (CREATED.add(c)) {
            String t = q(c.getSimpleName());
            db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> have = new HashSet<>();
            Cursor cur = db.rawQuery("PRAGMA table_info(" + t + ")", null);
            try {
                while (cur.moveToNext()) have.add(cur.getString(cur.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            } finally {
                cur.close();
            }
            for (Field f : fields(c)) {
                if (!have.contains(f.getName().toLowerCase(Locale.ROOT))) {
                    db.execSQL("ALTER TABLE " + t + " ADD COLUMN " + q(f.getName()) + " " + type(f));
                }
            }
        }
        return db;
    }

    /** Persistable fields of c and its superclasses below DataSupport. */
    private static synchronized List<Field> fields(Class<?> c) {
        List<Field> l = FIELDS.get(c);
        if (l != null) return l;
        l = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> k = c; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || type(f) == null
                        || !seen.add(f.getName().toLowerCase(Locale.ROOT))) continue;
                f.setAccessible(true);
                l.add(f);
            }
        }
        FIELDS.put(c, l);
        return l;
    }

    /** SQL column type of a field; null when it is not stored (an id field that is not int/long is not). */
    private static String type(Field f) {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class) return "INTEGER";
        if (isId(f)) return null;
        if (t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        // Fields of any other type, such as java.util.Date, char or short, are skipped here and
        // never stored, while LitePal stores those types.
        return t == String.class ? "TEXT" : null;
    }

    private static boolean isId(Field f) {
        return "id".equalsIgnoreCase(f.getName());
    }

    private static String q(String name) {
        return '"' + name + '"';
    }
}
