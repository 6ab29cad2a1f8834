// Stand-in for the knowledge engine's evaluation error.
package com.lanvebex.knowledge_itfs;

public class KweEvaluationException extends Exception {

    public KweEvaluationException(String message) {
        super(message);
    }
}
