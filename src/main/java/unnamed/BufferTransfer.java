package unnamed;

/**
 * The BufferTransfer class provides a method to transfer data from one array to another.
 */
public interface BufferTransfer {
  /**
   * Transfers bytes from one buffer to the other.
   * @param dst byte array to transfer data to
   * @param dp valid offset into dst
   * @param src byte array to transfer data from
   * @param sp valid offset into src
   * @param n number of bytes to copy
   * @param relative relative position of the transfer
   * @exception SecurityException thrown if the accessing dst or src fails
   */
  public void transferBuffer(byte[] dst,int dp,byte[] src,int sp,int n,long relative) throws SecurityException;
}
