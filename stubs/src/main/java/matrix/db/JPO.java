// Stand-in for the platform's JPO invocation: calls the class <name>_mxJPO when it is on the class path, else sends the call to the kernel stand-in.
package matrix.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import matrix.util.MatrixException;

public class JPO {

    /** Invokes the program's method; an int result (or a numeric answer) is its status, else 0. */
    public static int invokeLocal(Context context, String program, String[] initArgs, String method, String[] args)
            throws MatrixException {
        Object result = invokeLocal(context, program, initArgs, method, args, Integer.class);
        return result instanceof Integer ? (Integer) result : 0;
    }

    public static Object invokeLocal(Context context, String program, String[] initArgs, String method, String[] args,
            Class<?> returnType) throws MatrixException {
        String name = program.endsWith("_mxJPO") ? program.substring(0, program.length() - "_mxJPO".length()) : program;
        Class<?> jpo;
        try {
            jpo = Class.forName(name + "_mxJPO");
        } catch (ClassNotFoundException e) {
            jpo = null;
        }
        if (jpo != null) {
            return call(jpo, context, initArgs, method, args);
        }
        StringBuilder command = new StringBuilder("execute program ").append(name).append(" -method ").append(method);
        if (args != null) {
            for (String arg : args) {
                command.append(' ').append(arg);
            }
        }
        String answer = Kernel.execute(command.toString()).trim();
        if (returnType == Integer.class) {
            return answer.matches("-?\\d+") ? Integer.valueOf(answer) : Integer.valueOf(0);
        }
        return answer;
    }

    public static Object invoke(Context context, String program, String[] initArgs, String method, String[] args,
            Class<?> returnType) throws MatrixException {
        // In this stub, invoke does just what invokeLocal does: a JPO class on the class path is
        // called in this JVM first. The platform's invoke runs the program on the server instead.
        return invokeLocal(context, program, initArgs, method, args, returnType);
    }

    /** The map serialized and Base64-encoded as the one argument a JPO unpacks. */
    public static String[] packArgs(Object arguments) throws MatrixException {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
                out.writeObject(arguments);
            }
            return new String[] { java.util.Base64.getEncoder().encodeToString(bytes.toByteArray()) };
        } catch (java.io.IOException e) {
            throw new MatrixException(e);
        }
    }

    private static Object call(Class<?> jpo, Context context, String[] initArgs, String method, String[] args)
            throws MatrixException {
        try {
            Object instance;
            try {
                instance = jpo.getConstructor(Context.class, String[].class).newInstance(context, initArgs);
            } catch (NoSuchMethodException e) {
                instance = jpo.getConstructor().newInstance();
            }
            Method m = jpo.getMethod(method, Context.class, String[].class);
            return m.invoke(instance, context, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof MatrixException) {
                throw (MatrixException) cause;
            }
            throw new MatrixException(cause);
        } catch (ReflectiveOperationException e) {
            throw new MatrixException(e);
        }
    }
}
