package Int.ecb.gesmescb.xml;

/**
 * Constants shared by the XML readers and writers and their tests.
 */
public interface Constants
{
}
