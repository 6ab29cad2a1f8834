// Stand-in for the knowledge engine's list: values at positions from 1.
package com.lanvebex.knowledge_itfs;

public interface IKweList {
    boolean InsertItem(int position, IKweValue value);
}
