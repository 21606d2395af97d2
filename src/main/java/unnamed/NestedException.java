package unnamed;

import org.kxml2.io.KXmlParser;

/**
 * Exception wrapper; used for creating exception chains.
 */
public final class NestedException
    extends Exception
{

    /**
     * The message is built from the non-null parts only, so passing null for any argument leaves
     * that part out.
     */
    public NestedException(String message, KXmlParser parser, Throwable cause) {
        super(((message == null) ? "" : message + " ")
                + (parser == null ? "" : ("(position:" + parser.getPositionDescription() + ") "))
                + (cause == null ? "" : "caused by: " + cause));
        this.cause = cause;
    }


    /** the cause of the exception */
    public Throwable cause;

    /**
     * Prints the stack trace to the standard error stream.
     */
    public final void printStackTrace() {
        if (null == cause) {
            super.printStackTrace();
            return;
        }

        // Locking System.err keeps this header line and the cause's trace together when threads
        // print at once.
        synchronized (System.err) {
            System.err.println(super.getMessage() + "; nested exception is:");
            cause.printStackTrace();
        }
    }
}
