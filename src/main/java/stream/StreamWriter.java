package stream;

/**
 * Takes decoded audio; the answer is 0 when the data was accepted.
 */
public interface StreamWriter {
    Integer write(byte[] data);
}
