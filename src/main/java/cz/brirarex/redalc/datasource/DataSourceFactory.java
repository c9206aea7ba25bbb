package cz.brirarex.redalc.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cz.brirarex.redalc.DatabaseHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class DataSourceFactory {

    /**
     * Creates DB only once for whole application context
     */
    private static volatile DatabaseHelper dbHelper;
    private static final Object dbHelperMutex = new Object();

    /**
     * Double-checked locking on a volatile field creates one helper per process; the application
     * context avoids holding an activity.
     */
    private static DatabaseHelper getDbHelper(Context ctx) {
        if (dbHelper == null) {
            synchronized (dbHelperMutex) {
                if (dbHelper == null) {
                    dbHelper = new DatabaseHelper(ctx.getApplicationContext());
                }
            }
        }
        return dbHelper;
    }

    /**
     * Each thread keeps its own datasource instances, so objects are not shared across threads,
     * though all use the same database.
     */
    private static ThreadLocal<Map<Class<?>, Object>> dsCache = new ThreadLocal<Map<Class<?>, Object>>() {

        protected java.util.Map<Class<?>, Object> initialValue() {
            return new HashMap<Class<?>, Object>();
        }
    };

    /**
     * Cached creator of datasources
     *
     * @param clazz DS to retrieve
     * @return reference to possibly fresh instance of given datasource class
     * @throws IllegalStateException if any {@link Exception} occurs
     * @see #newInstance(Class, Context)
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseDataSource> T getDataSource(Class<T> clazz, Context ctx) {
        T o = (T) dsCache.get().get(clazz);
        if (o == null) {
            Log.d(DataSourceFactory.class.getName(), "Cache miss '" + clazz + "'");
            o = newInstance(clazz, ctx);
            dsCache.get().put(clazz, o);
        } else
            Log.d(DataSourceFactory.class.getName(), "Cache hit '" + clazz + "'");
        return o;
    }

    /**
     * Vola konstruktor na danem datasource. Prijima jeden argument a to databazi
     *
     * @param clazz datasource
     * @return vytvorenou instanci
     * @throws IllegalStateException jestlize se vytvoreni instance nepodari
     * @throws IllegalArgumentException jestlize datasource nema odpovidajici konstruktor
     * @see BaseDataSource#BaseDataSource(SQLiteDatabase)
     */
    private static <T extends BaseDataSource> T newInstance(Class<T> clazz, Context ctx) {
        try {
            // Datasource constructors are package-private, hence getDeclaredConstructor and
            // setAccessible.
            Constructor<T> constructor = clazz.getDeclaredConstructor(SQLiteDatabase.class);
            constructor.setAccessible(true);
            return constructor.newInstance(getDbHelper(ctx).getWritableDatabase());
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Datasource '" + clazz + "' does not have constructor with signle '" + String.valueOf(SQLiteDatabase.class) + "' argument");
        } catch (Exception e) {
            throw new IllegalStateException("Failed to create instance of '" + clazz + "'", e);
        }
    }
}
