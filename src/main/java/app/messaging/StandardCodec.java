/*
 * Encodes a value as a one-byte type tag followed by its data, recursing into list items and map
 * entries, and decodes by reading the tag and dispatching on it. Ints, longs, doubles and lengths
 * are big-endian on both sides, as DataOutputStream writes and a default ByteBuffer reads.
 */
package app.messaging;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Binary codec for null, booleans, ints, longs, doubles, strings, byte arrays, lists and maps. */
public class StandardCodec implements MessageCodec<Object> {
    public static final StandardCodec INSTANCE = new StandardCodec();

    @Override
    public ByteBuffer encodeMessage(Object message) {
        // A null message becomes a null buffer rather than tag 0, and decodeMessage turns a null
        // buffer back into null.
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeValue(new DataOutputStream(bytes), message);
        } catch (IOException e) {
            // ByteArrayOutputStream itself does not fail, so any IOException is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Rewinding decodes from position 0 whatever was read before; the limit is left as it is.
        message.rewind();
        return readValue(message);
    }

    protected void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.write(0);
        } else if (value instanceof Boolean) {
            // The tag alone, 1 for true and 2 for false, carries a boolean.
            out.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer) {
            out.write(3);
            // Example: Integer 5 becomes 03 00 00 00 05, five bytes in all.
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.write(4);
            out.writeLong((Long) value);
        } else if (value instanceof Double) {
            out.write(6);
            out.writeDouble((Double) value);
        } else if (value instanceof String) {
            out.write(7);
            // Strings go out as UTF-8 with an int byte-count prefix: "hé" gives 07, then 00 00 00
            // 03, then three bytes.
            writeBytes(out, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            out.write(8);
            writeBytes(out, (byte[]) value);
        } else if (value instanceof List) {
            out.write(12);
            // The size comes first, then each item with its own tag: [true, null] becomes 0C 00 00
            // 00 02 01 00.
            out.writeInt(((List<?>) value).size());
            for (Object item : (List<?>) value) {
                writeValue(out, item);
            }
        } else if (value instanceof Map) {
            out.write(13);
            out.writeInt(((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    protected Object readValue(ByteBuffer buffer) {
        // Reads one tag byte and then exactly the bytes that tag needs, leaving the position just
        // past the value so nested reads carry on from there.
        return readValueOfType(buffer.get(), buffer);
    }

    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case 0:
                return null;
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                return buffer.getInt();
            case 4:
                return buffer.getLong();
            case 6:
                return buffer.getDouble();
            case 7:
                return new String(readBytes(buffer), StandardCharsets.UTF_8);
            case 8:
                return readBytes(buffer);
            case 12: {
                int size = buffer.getInt();
                // Items are read back in order; a negative size makes the ArrayList constructor
                // throw.
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case 13: {
                int size = buffer.getInt();
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    // Java evaluates arguments left to right, so the key is read before its value;
                    // a HashMap does not keep the written order.
                    map.put(readValue(buffer), readValue(buffer));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted: type " + type);
        }
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        // A negative length throws NegativeArraySizeException, and a length past the end throws
        // BufferUnderflowException.
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return bytes;
    }
}
