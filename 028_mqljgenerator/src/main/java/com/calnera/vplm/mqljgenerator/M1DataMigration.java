/*
 * Abstract base of data migrations; its accept calls visit_M1DataMigration unless overridden.
 */
package com.calnera.vplm.mqljgenerator;

abstract class M1DataMigration extends M1Object
{
    M1DataMigration(MQLGenerator _gen, Command version)
    {
        super(_gen, version);
    }

    void accept(M1ElementVisitor visitor) { visitor.visit_M1DataMigration(this); }
}
