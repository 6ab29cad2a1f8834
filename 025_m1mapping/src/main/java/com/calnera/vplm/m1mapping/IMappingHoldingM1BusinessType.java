/*
 * Exposes the M1 business type held by a mapping, for a context.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.BusinessType;
import matrix.db.Context;

public interface IMappingHoldingM1BusinessType {
    BusinessType getM1Type(Context ctx);
}
