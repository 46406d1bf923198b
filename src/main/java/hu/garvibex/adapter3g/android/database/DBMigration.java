/*
 * Upgrades the stored Adapter table of a Realm database by adding the columns the Adapter model
 * gained and filling them on rows already saved. migrate takes the old schema version and runs the
 * private step or steps for it; each step fetches the "Adapter" object schema and returns without
 * change if the schema or that class is missing. hashCode and equals make any two instances of
 * this class equal.
 */
package hu.garvibex.adapter3g.android.database;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Realm database migration
 */
public class DBMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema realmSchema = realm.getSchema();
        // The step for oldVersion runs first. Versions 1 and 2 end in the shape of version 3, so the
        // pulse columns of migrate3 are added after them as well. Any version outside 1 to 4
        // changes nothing.
        switch ((int) oldVersion) {
            case 1:
                migrate1(realmSchema);
                migrate3(realmSchema);
                break;
            case 2:
                migrate2(realmSchema);
                migrate3(realmSchema);
                break;
            case 3:
                migrate3(realmSchema);
                break;
            case 4:
                migrate4(realmSchema);
                break;
        }
    }

    private void migrate1(RealmSchema realmSchema) {
        if (realmSchema == null) return;

        RealmObjectSchema adapterSchema = realmSchema.get("Adapter");
        if (adapterSchema == null) return;
        // The three list-state Boolean columns are added only when the table has exactly 29
        // columns; with any other count the step skips them and goes on to the name and index
        // columns. Each transform sets its column to true on every existing row.
        if (adapterSchema.getFieldNames().size() == 29) {
            adapterSchema
                    .addField("isOpenInputList", Boolean.class)
                    .addField("isOpenOutputList", Boolean.class)
                    .addField("isOpenPartitionList", Boolean.class)
                    .transform(obj -> {
                        obj.set("isOpenInputList", true);
                    })
                    .transform(obj -> {
                        obj.set("isOpenOutputList", true);
                    })
                    .transform(obj -> {
                        obj.set("isOpenPartitionList", true);
                    });
        }

        // These JSON string columns are set to null on old rows, so readers of inputsName and the
        // like must handle null until data is received.
        adapterSchema
                .addField("inputsName", String.class)
                .addField("outputsName", String.class)
                .addField("partitionsName", String.class)
                .transform(obj -> obj.set("inputsName", null))
                .transform(obj -> obj.set("outputsName", null))
                .transform(obj -> obj.set("partitionsName", null));

        adapterSchema
                .addField("inputIndexes", String.class)
                .addField("outputIndexes", String.class)
                .addField("partitionIndexes", String.class)
                .transform(obj -> obj.set("inputIndexes", null))
                .transform(obj -> obj.set("outputIndexes", null))
                .transform(obj -> obj.set("partitionIndexes", null));

        // outerIpAddress is added here too, so after this step a version-1 table matches a
        // version-2 table after migrate2, and migrate3 can follow both.
        adapterSchema.addField("outerIpAddress", String.class)
                .transform(obj -> obj.set("outerIpAddress", null));
    }

    private void migrate2(RealmSchema realmSchema) {
        if (realmSchema == null) return;

        RealmObjectSchema adapterSchema = realmSchema.get("Adapter");
        if (adapterSchema == null) return;

        adapterSchema.addField("outerIpAddress", String.class)
                .transform(obj -> obj.set("outerIpAddress", null));
    }

    private void migrate3(RealmSchema realmSchema) {
        if (realmSchema == null) return;

        RealmObjectSchema adapterSchema = realmSchema.get("Adapter");
        if (adapterSchema == null) return;

        // Unlike the columns from migrate1 and migrate2, the pulse columns start as an empty
        // string rather than null on existing rows.
        adapterSchema.addField("outputPulseSeconds", String.class)
                .transform(obj -> obj.set("outputPulseSeconds", ""));

        adapterSchema.addField("outputPulseStates", String.class)
                .transform(obj -> obj.set("outputPulseStates", ""));
    }

    private void migrate4(RealmSchema realmSchema) {
        if (realmSchema == null) return;
        RealmObjectSchema adapterSchema = realmSchema.get("Adapter");
        if (adapterSchema == null) return;
        // Each column is added only if hasField says it is absent, so this step adds just what is
        // missing, where the other steps add without checking. outerIpAddress starts as "" here,
        // not null as in migrate1 and migrate2.
        if(!adapterSchema.hasField("outerIpAddress")) adapterSchema.addField("outerIpAddress", String.class)
                .transform(obj -> obj.set("outerIpAddress", ""));
        if(!adapterSchema.hasField("outputPulseSeconds")) adapterSchema.addField("outputPulseSeconds", String.class)
                .transform(obj -> obj.set("outputPulseSeconds", ""));
        if(!adapterSchema.hasField("outputPulseStates")) adapterSchema.addField("outputPulseStates", String.class)
                .transform(obj -> obj.set("outputPulseStates", ""));
    }


    @Override
    public int hashCode() {
        // Hashing the class object gives every instance the same hash, consistent with equals
        // below treating all instances as equal.
        return DBMigration.class.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DBMigration;
    }
}
