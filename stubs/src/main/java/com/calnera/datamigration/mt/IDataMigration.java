// Stand-in for the data-migration framework's migration: the framework inits it, walks its object iterator and hands the objects to its processor.
package com.calnera.datamigration.mt;

import java.util.Iterator;

import matrix.db.Context;

public interface IDataMigration<T> {

    void init(Context context, MTParameters parameters, String[] args) throws Exception;

    boolean supportMultiThreading();

    Iterator<T> createObjectIterator(Context context) throws Exception;

    IDataMigrationProcessor<T> createObjectProcessor();

    void close(Context context);
}
