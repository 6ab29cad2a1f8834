// Stand-in for the platform's deployment plug-in interface: a parameter implementation the deployment reads (init) and applies (deploy); 0 means success.
package com.lanvebex.ootbConfiguration.deployment.itf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IOtbParameter {

    int initParameter(Context ctx, IOtbParameterArgs args) throws MatrixException;

    int deployParameter(Context ctx, IOtbParameterArgs args) throws MatrixException;
}
