// Stand-in for the data-migration framework's processor: receives the migration's objects in batches.
package com.calnera.datamigration.mt;

import java.util.List;

import matrix.db.Context;

public interface IDataMigrationProcessor<T> {

    void init(Context context) throws Exception;

    void process(Context context, List<T> objects) throws Exception;

    void close(Context context);
}
