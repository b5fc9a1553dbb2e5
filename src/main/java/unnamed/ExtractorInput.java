/*
 * Declares a byte input on top of DataReader, with operations to read, peek, skip and report a
 * position; implementations supply the behaviour. Transfers take a target array, an offset and a
 * length, and several also take an allowEndOfInput flag.
 */
package unnamed;

import java.io.IOException;

public interface ExtractorInput extends DataReader {
    long a();

    boolean b(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    boolean d(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    long e();

    void f(int length) throws IOException;

    int skip(int length) throws IOException;

    long getPosition();

    int peek(byte[] target, int offset, int length) throws IOException;

    void resetPeekPosition();

    void l(int length) throws IOException;

    boolean m(int length, boolean allowEndOfInput) throws IOException;

    void peekFully(byte[] target, int offset, int length) throws IOException;

    /**
     * Redeclares DataReader's read with the same signature.
     */
    @Override
    int read(byte[] buffer, int offset, int length) throws IOException;

    void readFully(byte[] target, int offset, int length) throws IOException;
}
