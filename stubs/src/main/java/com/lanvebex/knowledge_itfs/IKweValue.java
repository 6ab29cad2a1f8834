// Stand-in for the knowledge engine's value: what a knowledge function returns.
package com.lanvebex.knowledge_itfs;

public interface IKweValue {
    Object instanceValue();
}
