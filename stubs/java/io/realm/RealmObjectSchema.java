// Stand-in for Realm Java's io.realm.RealmObjectSchema: the real library needs its native code,
// which doesn't load on a desktop JVM.
package io.realm;

import java.lang.reflect.Array;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The columns and rows of one stored class during a migration. */
public class RealmObjectSchema {

    private final Table table;

    /** Called by {@link #transform} for every stored object of the class. */
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    public Set<String> getFieldNames() {
        return new LinkedHashSet<>(table.columns);
    }

    public boolean hasField(String fieldName) {
        return table.columns.contains(fieldName);
    }

    /**
     * Adds a column; existing rows get null for a boxed or String type and the zero value for a
     * primitive one. A name already present is an error.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (hasField(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.className + "': " + fieldName);
        }
        Object value = fieldType.isPrimitive() ? Array.get(Array.newInstance(fieldType, 1), 0) : null;
        table.columns.add(fieldName);
        for (Map<String, Object> row : table.rows) {
            row.put(fieldName, value);
        }
        return this;
    }

    /** Calls the function once for every stored object of the class. */
    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : table.rows) {
            function.apply(new DynamicRealmObject(row));
        }
        return this;
    }

    /** A stored class read from a file: its full class name, column names and rows. */
    static final class Table {
        final String className;
        final List<String> columns;
        final List<Map<String, Object>> rows;

        Table(String className, List<String> columns, List<Map<String, Object>> rows) {
            this.className = className;
            this.columns = columns;
            this.rows = rows;
        }
    }
}
