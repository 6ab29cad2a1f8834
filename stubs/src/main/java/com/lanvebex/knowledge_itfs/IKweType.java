// Stand-in for the knowledge engine's type: creates values of its type.
package com.lanvebex.knowledge_itfs;

public interface IKweType {
    IKweValue createValue(Object context, Object initialValue);
}
