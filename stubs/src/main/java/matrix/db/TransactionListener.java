// Stand-in for the platform's transaction listener: called when a transaction commits or aborts.
package matrix.db;

import matrix.util.MatrixException;

public interface TransactionListener {

    void onCommit(Context context) throws MatrixException;

    void onAbort(Context context) throws MatrixException;
}
