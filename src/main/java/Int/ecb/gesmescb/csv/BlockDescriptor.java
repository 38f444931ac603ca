package Int.ecb.gesmescb.csv;

/**
 * Descriptor the start of a series block. Help with block descriptor
 * definitions as a string of series group DIMEs and codes.
 */
class BlockDescriptor {
  /** Virtual topic containing series groups as group DIME. */
  public final String topic;
  /** First column index of the series group, probably 0. */
  public final int startColumn;

  /**
   * Common constructor.
   * @param topic virtual topic containing series groups as group DIME.
   * @param startColumn first column index of the series group, probably 0. 
   */
  public BlockDescriptor( String topic, int startColumn ) {
    // Both fields are final and public, so a descriptor cannot change after construction. The
    // topic is stored exactly as given.
    this.topic = topic;
    this.startColumn = startColumn;
  }

  public String toString() {
    return getClass().getName()+"("+topic+","+startColumn+")";
  }
}
