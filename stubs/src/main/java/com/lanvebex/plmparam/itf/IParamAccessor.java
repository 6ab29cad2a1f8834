// Stand-in for the platform's parameter accessor: what the parameter framework reads a parameter through.
package com.lanvebex.plmparam.itf;

import matrix.db.Context;

public interface IParamAccessor {

    String getValue(Context context, String paramName);
}
