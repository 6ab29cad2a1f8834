// Stand-in for the data-migration framework's run parameters, which the framework hands to a migration's init.
package com.calnera.datamigration.mt;

public class MTParameters {
}
