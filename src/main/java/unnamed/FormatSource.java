/*
 * Something that holds a replaceable Format2 and reports a timestamp.
 */
package unnamed;

public interface FormatSource {
    Format2 getFormat();

    void setFormat(Format2 mediaFormat);

    long getTimestamp();
}
