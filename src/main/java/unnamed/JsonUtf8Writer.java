/*
 * Writes JSON text into a TextSink token by token, tracking nesting with a scope stack inherited
 * from BaseJsonWriter: 6 empty document, 7 document with a value, 1 and 2 empty and nonempty
 * array, 3 and 5 empty and nonempty object, 4 object awaiting the value for a name. Each value
 * call runs flushDeferredName, which writes a pending name, then beforeValue, which writes any
 * comma or separator and advances the scope, then bumps the path index. name only records the
 * name, so a null value can drop it when nulls are not serialized.
 */
package unnamed;

import java.io.IOException;
import java.util.Objects;

/**
 * Writes a JSON encoded value to a stream, one token at a time. The stream includes both literal
 * values (strings, numbers, booleans, and nulls) as well as the begin and end delimiters of
 * objects and arrays.
 */
public final class JsonUtf8Writer extends BaseJsonWriter {

  /*
   * Escape sequences for the ASCII characters that must be escaped inside JSON strings:
   * quotation mark, reverse solidus, and the control characters (U+0000 through U+001F).
   */
  public static final String[] REPLACEMENT_CHARS;

  static {
    REPLACEMENT_CHARS = new String[128];
    for (int i = 0; i <= 0x1f; i++) {
      REPLACEMENT_CHARS[i] = String.format("\\u%04x", i);
    }
    REPLACEMENT_CHARS['"'] = "\\\"";
    REPLACEMENT_CHARS['\\'] = "\\\\";
    REPLACEMENT_CHARS['\t'] = "\\t";
    REPLACEMENT_CHARS['\b'] = "\\b";
    REPLACEMENT_CHARS['\n'] = "\\n";
    REPLACEMENT_CHARS['\r'] = "\\r";
    REPLACEMENT_CHARS['\f'] = "\\f";
  }

  public final TextSink sink;
  public String separator = ":";

  public String deferredName;


  public JsonUtf8Writer(TextSink sink) {
    Objects.requireNonNull(sink, "sink == null");
    this.sink = sink;
    // Starts in the empty-document scope, so the first value takes the case-6 path in beforeValue.
    pushScope(6);
  }

  @Override
  public BaseJsonWriter name(String name) throws IOException {
    Objects.requireNonNull(name, "name == null");
    // close sets stackSize to 0, so names after close are rejected.
    if (stackSize == 0) {
      throw new IllegalStateException("JsonWriter is closed.");
    }
    // A second name before any value is a nesting error.
    if (deferredName != null) {
      throw new IllegalStateException("Nesting problem.");
    }
    deferredName = name;
    pathNames[stackSize - 1] = name;
    promoteValueToName = false;
    return this;
  }

  @Override
  public BaseJsonWriter beginArray() throws IOException {
    flushDeferredName();
    return pushContainer(1, "[");
  }

  @Override
  public BaseJsonWriter beginObject() throws IOException {
    flushDeferredName();
    return pushContainer(3, "{");
  }

  @Override
  public BaseJsonWriter endArray() throws IOException {
    return popContainer(1, 2, "]");
  }

  @Override
  public BaseJsonWriter endObject() throws IOException {
    promoteValueToName = false;
    return popContainer(3, 5, "}");
  }

  @Override
  public BaseJsonWriter nullValue() throws IOException {
    // With serializeNulls false, a pending name and its null are both omitted, e.g.
    // name("a").nullValue() writes nothing inside the object.
    if (deferredName != null) {
      if (serializeNulls) {
        flushDeferredName();
      } else {
        deferredName = null;
        return this; // skip the name and the value
      }
    }
    beforeValue();
    sink.writeUtf8("null");
    pathIndices[stackSize - 1]++;
    return this;
  }

  @Override
  public BaseJsonWriter booleanValue(boolean value) throws IOException {
    flushDeferredName();
    beforeValue();
    sink.writeUtf8(value ? "true" : "false");
    pathIndices[stackSize - 1]++;
    return this;
  }

  @Override
  public BaseJsonWriter doubleValue(double value) throws IOException {
    // NaN and infinities have no JSON form and pass only in lenient mode.
    if (!lenient && (Double.isNaN(value) || Double.isInfinite(value))) {
      throw new IllegalArgumentException("Numeric values must be finite, but was " + value);
    }
    // When promoteValueToName is set, numbers and strings become the name of the next member
    // instead of a value.
    if (promoteValueToName) {
      return name(Double.toString(value));
    }
    flushDeferredName();
    beforeValue();
    sink.writeUtf8(Double.toString(value));
    pathIndices[stackSize - 1]++;
    return this;
  }

  @Override
  public BaseJsonWriter longValue(long value) throws IOException {
    if (promoteValueToName) {
      return name(Long.toString(value));
    }
    flushDeferredName();
    beforeValue();
    sink.writeUtf8(Long.toString(value));
    pathIndices[stackSize - 1]++;
    return this;
  }

  @Override
  public BaseJsonWriter numberValue(Number value) throws IOException {
    if (value == null) {
      return nullValue();
    }

    String string = value.toString();
    // Any Number subclass is checked through its text, so a Float NaN is caught by its "NaN"
    // string.
    if (!lenient
        && (string.equals("-Infinity") || string.equals("Infinity") || string.equals("NaN"))) {
      throw new IllegalArgumentException("Numeric values must be finite, but was " + value);
    }
    if (promoteValueToName) {
      return name(string);
    }
    flushDeferredName();
    beforeValue();
    sink.writeUtf8(string);
    pathIndices[stackSize - 1]++;
    return this;
  }

  @Override
  public BaseJsonWriter stringValue(String value) throws IOException {
    if (value == null) {
      return nullValue();
    }
    if (promoteValueToName) {
      return name(value);
    }
    flushDeferredName();
    beforeValue();
    writeQuotedString(sink, value);
    pathIndices[stackSize - 1]++;
    return this;
  }

  @Override
  public void flush() throws IOException {
    if (stackSize == 0) {
      throw new IllegalStateException("JsonWriter is closed.");
    }
    sink.flush();
  }

  @Override
  public void close() throws IOException {
    // The sink is closed before the completeness check, so an incomplete document still closes the
    // sink and then throws.
    sink.close();

    int stackSize = this.stackSize;
    // Complete means only the document scope remains and it holds a value; closing with nothing
    // written, or with a container open, throws.
    if (stackSize > 1 || stackSize == 1 && scopes[stackSize - 1] != 7) {
      throw new IOException("Incomplete document");
    }
    this.stackSize = 0;
  }

  public static void writeQuotedString(TextSink sink, String value) throws IOException {
    String[] replacements = REPLACEMENT_CHARS;
    sink.writeByte('\"');
    int last = 0;
    int length = value.length();
    // Copies unescaped runs in one range write. For a"b: at i=1 it writes a, then \", sets last to
    // 2, and the tail b is written after the loop.
    for (int i = 0; i < length; i++) {
      char c = value.charAt(i);
      String replacement;
      if (c < 128) {
        replacement = replacements[c];
        if (replacement == null) {
          continue;
        }
      } else if (c == '\u2028') {
        replacement = "\\u2028";
      } else if (c == '\u2029') {
        replacement = "\\u2029";
      } else {
        continue;
      }
      if (last < i) {
        sink.writeUtf8Range(value, last, i);
      }
      sink.writeUtf8(replacement);
      last = i + 1;
    }
    if (last < length) {
      sink.writeUtf8Range(value, last, length);
    }
    sink.writeByte('\"');
  }


  public final void beforeName() throws IOException {
    int context = peekScope();
    // Object members after the first get a comma; a name outside an object is rejected.
    if (context == 5) { // another in object
      sink.writeByte(',');
    } else if (context != 3) { // not in an object!
      throw new IllegalStateException("Nesting problem.");
    }
    newline();
    // Scope 4 makes the next beforeValue write the separator.
    replaceTop(4);
  }


  public final void beforeValue() throws IOException {
    switch (peekScope()) {
      // A second top-level value throws unless lenient, in which case it falls through and keeps
      // scope 7.
      case 7: // another top-level value
        if (!lenient) {
          throw new IllegalStateException("JSON must have only one top-level value.");
        }
        // fall-through
      case 6: // first in document
        replaceTop(7);
        break;

      // The first array element gets no comma.
      case 1: // first in array
        replaceTop(2);
        newline();
        break;

      case 2: // another in array
        sink.writeByte(',');
        newline();
        break;

      case 4: // value for name
        sink.writeUtf8(separator);
        replaceTop(5);
        break;

      default:
        throw new IllegalStateException("Nesting problem.");
    }
  }

  public final BaseJsonWriter pushContainer(int newTop, String openBracket) throws IOException {
    beforeValue();
    pushScope(newTop);
    // The new container's path index counts its children from 0.
    pathIndices[stackSize - 1] = 0;
    sink.writeUtf8(openBracket);
    return this;
  }

  public final BaseJsonWriter popContainer(int empty, int nonempty, String closeBracket) throws IOException {
    int context = peekScope();
    // The scope pair must match, so closing an array with the object bracket, or the reverse, is
    // rejected.
    if (context != nonempty && context != empty) {
      throw new IllegalStateException("Nesting problem.");
    }
    if (deferredName != null) {
      throw new IllegalStateException("Dangling name: " + deferredName);
    }

    stackSize--;
    pathNames[stackSize] = null; // Free the last path name so that it can be garbage collected!
    // The parent's index advances because the closed container counts as one of its values.
    pathIndices[stackSize - 1]++;
    // Empty containers close with no newline, giving [] or {}.
    if (context == nonempty) {
      newline();
    }
    sink.writeUtf8(closeBracket);
    return this;
  }

  public final void newline() throws IOException {
    // A null indent gives compact output with no line breaks.
    if (indent == null) {
      return;
    }

    sink.writeByte('\n');
    // Indents stackSize - 1 times, so a member of a top-level object gets one indent; after
    // popContainer the closing bracket lines up with its parent.
    for (int i = 1, size = stackSize; i < size; i++) {
      sink.writeUtf8(indent);
    }
  }


  public final void flushDeferredName() throws IOException {
    if (deferredName != null) {
      beforeName();
      writeQuotedString(sink, deferredName);
      deferredName = null;
    }
  }
}
