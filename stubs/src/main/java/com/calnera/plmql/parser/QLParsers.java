// Stand-in for the query engine's parsing: the request text goes to the kernel stand-in as one plmql command, whose answer is the response.
package com.calnera.plmql.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public final class QLParsers {

    private QLParsers() {
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk, 0, chunk.length)) > 0)
            buffer.write(chunk, 0, n);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Sends "plmql <operation> $1" with the request; a refused command throws with the kernel's error. */
    public static String execute(Context ctx, String operation, String request) throws MatrixException {
        MQLCommand mql = new MQLCommand();
        if (!mql.executeCommand(ctx, "plmql " + operation + " $1", request))
            throw new MatrixException(mql.getError());
        return mql.getResult();
    }

    public static void parse(Context ctx, String operation, InputStream in, OutputStream out) throws Exception {
        String answer = execute(ctx, operation, read(in).trim());
        out.write(answer.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
