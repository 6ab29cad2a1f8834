// Stand-in for the platform's public dictionary factory: the dictionary sends its cache and typing reads to the kernel stand-in.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class IPLMDictionaryPublicFactory {

    public IPLMDictionaryPublicItf getDictionary() {
        return new IPLMDictionaryPublicItf() {
            @Override
            public void invalidate(Context context, int level, String name) throws MatrixException {
                new MQLCommand().executeCommand(context, "invalidate dictionary cache level $1", String.valueOf(level));
            }

            @Override
            public boolean isNewTypingActivated(Context context) throws MatrixException {
                return "true".equalsIgnoreCase(Environment.getValue(context, "NEW_TYPING"));
            }
        };
    }
}
