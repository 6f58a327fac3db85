package stream;

/**
 * Takes decoded audio; the answer is a Number, 0 when the data was accepted.
 */
public interface StreamWriter {
    Object write(byte[] data);
}
