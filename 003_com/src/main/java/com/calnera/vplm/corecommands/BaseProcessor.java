/*
 * Runs a stream command. run checks the session and client, then sets up the Context with a
 * private client task list, session id and RPE values, opens a transaction, calls the subclass's
 * execute, and commits or aborts. Any Throwable aborts the context and is rethrown, and RPE values
 * are cleared in finally. execute can call cancelTransaction to get an abort instead of a commit.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.lanvebex.vplmlicensing.ClientSessionUtil;
import com.calnera.expand.ContextUtil;
import com.calnera.vplm.session.VPLMContext;
import com.calnera.vplm.session.VPLMSession;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class BaseProcessor extends SuperProcessor implements CATISidlStreamProcessor {
    private static final XLogger _logger = XLoggerFactory.getXLogger(BaseProcessor.class);
    /**
     * Reset to false by startTransaction through initTransaction; endTransaction reads it to
     * choose between abort and commit.
     */
    private boolean _cancelTransaction = false;

    public void initTransaction() {
        _cancelTransaction = false;
    }

    public boolean isTransactionCanceled() {
        return _cancelTransaction;
    }

    public void cancelTransaction() {
        _cancelTransaction = true;
    }

    /**
     * Refuses to open a transaction on a Context that already has one active.
     */
    protected void startTransaction(Context ctx) throws Exception {
        initTransaction();
        if (true == ctx.isTransactionActive()) {
            throw new RuntimeException("Transaction already opened");
        }
        ctx.start(false);
    }

    protected void endTransaction(Context ctx) throws Exception {
        if (_cancelTransaction) {
            ctx.abort();
        } else {
            ctx.commit();
        }
    }

    public abstract void execute(Context ctx, CATISidlSession session, InputStream is, OutputStream os) throws Exception;

    @Override
	public void run(VPLMContext context, CATISidlSession session, InputStream is, OutputStream os) throws Exception {
        try {
			VPLMSession vplmSession = context._VPLMSession;
            if (vplmSession == null) {
                throw new IllegalArgumentException("VPLM Session is null");
            }

            String user = vplmSession.get("user");
            String clientId = vplmSession.get("clientId");

            // The user and client check runs before the Context is touched. If it fails, the outer
            // catch rethrows a CATSidlException unlogged and logs any other exception first.
            ClientSessionUtil.check(context._Ctx, user, clientId);

            try {
				Context ctx = context._Ctx;
				ctx.setPrivateClientTaskList();

                setSessionID(context);

                initRPEValues(ctx);

                CATISidlRequest request = context._request;
                if (null != request && null != context._Ctx) {
                    request.setDTMObjectInTable("CTX", context._Ctx);
                }

                startTransaction(ctx);

                execute(ctx, session, is, os);

                endTransaction(ctx);
            } catch(Throwable e) {
                _logger.catching(e);
                try {
                    context._Ctx.abort();
                } catch (Throwable abortExc) {
                    _logger.catching(abortExc);
                }
                throw e;
            } finally {
                cleanRPEValues(context._Ctx);

            }
        } catch (CATSidlException e) {
            throw e;
        } catch (Exception e) {
            _logger.catching(e);
            throw e;
        }
    }

    /**
     * Without a request object, no session id is set on the Context.
     */
    private void setSessionID(VPLMContext context) throws MatrixException {
        CATISidlRequest request = context._request;
        if (request != null) {
            ContextUtil.setSessionId(request.getRequest().getSession().getId(), context._Ctx);
        }
    }

}
