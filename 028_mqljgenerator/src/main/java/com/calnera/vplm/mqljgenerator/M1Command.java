/*
 * An admin object with settings whose only own behaviour is routing accept to visit_M1Command.
 */
package com.calnera.vplm.mqljgenerator;

class M1Command extends M1AdminObjectWithSettings
{
    M1Command(MQLGenerator _gen, M1Id id, Command version)
    {
        super(_gen, id, version);
    }

    void accept(M1ElementVisitor visitor) { visitor.visit_M1Command(this); }
}
