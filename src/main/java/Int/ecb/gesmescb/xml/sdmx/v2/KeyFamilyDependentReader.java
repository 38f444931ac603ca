package Int.ecb.gesmescb.xml.sdmx.v2;

import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.xml.SAX2Reader;

import org.xml.sax.XMLReader;

/**
 * Base of the SDMX-ML readers whose work depends on a key family.
 * The key family is set from outside, e.g. once the data set names it,
 * before the reader gets elements to handle.
 */
public abstract class KeyFamilyDependentReader extends SAX2Reader {

  /**
   * The key family to read by, or <code>null</code> until set.
   */
  protected KeyFamily keyFamily;

  /**
   * @param parser the XMLReader used by this reader.
   * @param parent the SAX2Reader to pass processing back to, or <code>null</code>.
   */
  public KeyFamilyDependentReader ( XMLReader parser, SAX2Reader parent ) {
    super ( parser, parent );
  }

  /**
   * Sets the key family for subsequent processing.
   *
   * @param keyFamily the key family to read by.
   */
  public void setKeyFamily ( KeyFamily keyFamily ) {
    this.keyFamily = keyFamily;
  }

}
