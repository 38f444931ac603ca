package Int.ecb.gesmescb.xml;

/**
 * <p> Concrete SAX2Reader for testing.
 *
 * <p> It keeps every default behaviour of {@link SAX2Reader}, so the
 * tests can exercise the base class and use it as a parent reader.
 *
 * @see SAX2ReaderTest
 */

public class TestSAX2Reader extends SAX2Reader
{

/* Constructors **************************************************/

/**
 * Create a test reader.
 *
 * @param parser XMLReader with which the reader is registered.
 * @param parent SAX2Reader to hand the parser back to on finish, or <b>null</b>.
 */

public TestSAX2Reader(org.xml.sax.XMLReader parser, SAX2Reader parent)
  { super(parser, parent); }

}
