// Stand-in for the query engine's edit parser: reads the request, opens the transaction with the given parameters when none is open, sends it to the kernel stand-in and writes the answer, or the errors, to the output.
package com.calnera.plmql.parser.origin;

import com.calnera.plmql.cmd.ErrorManager;
import com.calnera.plmql.cmd.stream.PLMDataSetWriter;
import com.calnera.plmql.parser.QLParsers;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import matrix.db.Context;
import matrix.db.TransactionParameters;
import matrix.util.MatrixException;

public abstract class EditParser {

    private final InputStream _in;
    private final String _operation;
    private Context _ctx;
    private OutputStream _out;
    private TransactionParameters _tp;
    private ErrorManager _errorManager;

    protected EditParser(InputStream in, String encoding, String operation) {
        _in = in;
        _operation = operation;
    }

    public void init(Context ctx, OutputStream out, TransactionParameters tp) throws MatrixException {
        _ctx = ctx;
        _out = out;
        _tp = tp;
        _errorManager = new ErrorManager(new PLMDataSetWriter(out));
    }

    /** True when the kernel took the request; its answer is written to the output. */
    public boolean parse() throws Exception {
        String request = QLParsers.read(_in).trim();
        if (!_ctx.isTransactionActive())
            _ctx.start(_tp);
        String answer = QLParsers.execute(_ctx, _operation, request);
        _out.write(answer.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    public ErrorManager getErrorManager() {
        return _errorManager;
    }

    /** Writes the errors posted during the parse. */
    public void processErrors() throws Exception {
        _errorManager.writeErrors();
        _out.flush();
    }
}
