// Stand-in for the platform's public dictionary: its cache and typing mode, kept by the kernel stand-in.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicItf {

    void invalidate(Context context, int level, String name) throws MatrixException;

    boolean isNewTypingActivated(Context context) throws MatrixException;
}
