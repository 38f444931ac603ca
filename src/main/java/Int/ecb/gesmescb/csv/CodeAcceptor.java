package Int.ecb.gesmescb.csv;

/**
 * Accepts only codes that were either given as the constructor arguement or by
 * the first call to <code>accept(String)</code> as the first code to accept.
 */
class CodeAcceptor implements CodeEvaluator {
  /** Single code accepted as the first code. null if not set. */
  private String code;

  /** Accept the first code offered. */
  public CodeAcceptor() {
    this.code = null;
  }

  /**
   * Only accepts strings comparing as equal with the code.
   * @param code Single code accepted.
   */
  public CodeAcceptor(final String code) {
    this.code = code;
  }

  public boolean accept(final String code) {
    // The first code offered becomes the only accepted code, so it must not be null. Afterwards
    // only equal strings pass.
    if (null == this.code) this.code = code;

    return this.code.equals(code);
  }

  public int size(){
    // This is 0 until a code is fixed, then always 1.
    return null == code ? 0 : 1;
  }
}
