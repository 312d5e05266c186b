package com.garvevio.opensdk.api;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Static stream helpers. None of them close the streams passed in, except readUtf8.
 */
class IoUtils {
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    private static final int EOF = -1;
    /** Size of the buffer used for skipping. */
    private static final int SKIP_BUFFER_SIZE = 2048;
      /** Reused buffer for {@link #skip}. */
    private static byte[] skipBuffer;

    /**
     * Returns the byte count, or -1 when more than Integer.MAX_VALUE bytes were copied. In that
     * case output still received every byte.
     */
    public static int copyToInt(InputStream input, OutputStream output) throws IOException {
      long count = copyLarge(input, output);
      if (count > Integer.MAX_VALUE) {
        return EOF;
      }
      return (int) count;
    }

    /**
     * Reads and discards bytes, at most 2048 per read. Returns fewer than byteCount only when the
     * stream ends first. A read returning 0 simply loops again.
     */
    public static long skip(InputStream input, long byteCount) throws IOException {
        if (byteCount < 0) {
            throw new IllegalArgumentException("Skip count must be non-negative, actual: " + byteCount);
        }
        if (skipBuffer == null) {
            skipBuffer = new byte[SKIP_BUFFER_SIZE];
        }

        long toSkip = byteCount;
        while (toSkip > 0) {
            // The cast cannot overflow because the value is at most 2048.
            long read = input.read(skipBuffer, 0, (int) Math.min(toSkip, SKIP_BUFFER_SIZE));
            if (read < 0) {
                break; // EOF
            }
            toSkip -= read;
        }
        return byteCount - toSkip;
    }

    /**
     * Copy a range of bytes from the given InputStream to the given OutputStream
     *
     * @return The total bytes copied
     */
    public static long copyRange(InputStream input, OutputStream output, long start, long end)
            throws IOException {
        return copyRangeWithBuffer(input, output, start, end, new byte[4096]);
    }

    /**
     * Copy a range of bytes from the given InputStream to the given OutputStream with buffer
     *
     * @return The total bytes copied
     */
    public static long copyRangeWithBuffer(InputStream input, OutputStream output, long start,
                                           long end, byte[] buffer) throws IOException {
        // start bytes are skipped first, and EOFException is thrown if the stream is shorter. end
        // is a byte count from start, not a position. With end > 0 at most end bytes are copied,
        // with end < 0 bytes are copied to EOF, and with end == 0 nothing is copied but the skip
        // still happens.
        if (start > 0) {
            skipFully(input, start);
        }
        if (end == 0) return 0;
        final int reallyBufferSize = buffer.length;
        // Example: end 5000 with a 4096 buffer reads 4096 bytes, then 904.
        int bufferSize = (int) ((end > 0 && end < reallyBufferSize) ? end : reallyBufferSize);
        long totalRead = 0;
        int read;
        while (bufferSize > 0) {
            read = input.read(buffer, 0, bufferSize);
            if (-1 == read) break;
            output.write(buffer, 0, read);
            totalRead += read;
            if (end > 0) {
                // bufferSize reaches 0 once totalRead equals end, which stops the loop.
                bufferSize = (int) Math.min(end - totalRead, reallyBufferSize);
            }
        }
        return totalRead;
    }

    /**
     * Copy bytes from an <tt>InputStream</tt> to an <tt>OutputStream</tt>.
     *
     * @param input  the <tt>InputStream</tt> to read from
     * @param output the <tt>OutputStream</tt> to write to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        return copyWithBuffer(input, output, new byte[DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Copy the stream with the given buffer.
     *
     * @param input  the <tt>InputStream</tt> to read from
     * @param output the <tt>OutputStream</tt> to write to
     * @param buffer the buffer to use for the copy
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyWithBuffer(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Helper method to decode a JSON encoded unicode escape sequence.
     *
     * @param escaped Input String with escaped unicode sequences
     * @return input String with unicode sequences replaced by actual
     *         unicode characters
     */
    private static String unescapeUnicode(String escaped) {
        int len = escaped.length();
        StringBuffer raw = new StringBuffer(len);
        for (int z = 0; z < len; ) {
            char ch = escaped.charAt(z++);
            if (ch == '\\' && z < len) {
                ch = escaped.charAt(z++);
                if (ch == 'u') {
                    // next 4 chars are unicode sequence
                    int unical = 0;
                    for (int i = 0; i < 4; i++) {
                        ch = escaped.charAt(z++);
                        switch (ch) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Each hex digit shifts the value left four bits. Example: "00e9"
                                // gives 0xe9, which is 233.
                                unical = (unical << 4) + ch - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                unical = (unical << 4) + 10 + ch - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                unical = (unical << 4) + 10 + ch - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
                    }
                    raw.append((char) unical);
                } else {
                    if (ch == 't') ch = '\t';
                    else if (ch == 'r') ch = '\r';
                    else if (ch == 'n') ch = '\n';
                    else if (ch == 'f') ch = '\f';
                    // the other escapes, such as \" and \\, stay for the JSON parser
                    else raw.append('\\');
                    raw.append(ch);
                }
            } else {
                raw.append(ch);
            }
        }
        return raw.toString();
    }

    /**
     * All three overloads accept null and ignore IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    public static void closeQuietly(InputStream input) {
        try {
            if (input != null) input.close();
        } catch (IOException e) {
            // ignore
        }
    }

    public static void closeQuietly(OutputStream output) {
        try {
            if (output != null) output.close();
        } catch (IOException e) {
            // ignore
        }
    }

    public static String readUtf8(InputStream inputStream) {
        StringBuilder buffer = new StringBuilder();
        try {
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            int data = reader.read();
            while (data != EOF) {
                buffer.append((char) data);
                data = reader.read();
            }

        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(inputStream);
        }
        return unescapeUnicode(buffer.toString());
    }

    /**
     * Skips exactly the given number of bytes from an input byte stream,
     * throwing an EOFException if the stream ends first.
     */
    public static void skipFully(InputStream in, long toSkip) throws IOException {
        if (toSkip < 0) {
            throw new IllegalArgumentException("Bytes to skip must not be negative: " + toSkip);
        }
        long skipped = skip(in, toSkip);
        if (skipped != toSkip) {
            throw new EOFException("Bytes to skip: "
                    + toSkip + " actual: " + skipped);
        }
    }
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The count is ignored. The array holds every byte read.
        copyToInt(input, output);
        return output.toByteArray();
    }
}
