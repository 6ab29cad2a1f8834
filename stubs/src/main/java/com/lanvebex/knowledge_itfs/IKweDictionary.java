// Stand-in for the knowledge engine's type dictionary: finds types by name.
package com.lanvebex.knowledge_itfs;

public interface IKweDictionary {
    IKweType findType(Object context, String name);
}
