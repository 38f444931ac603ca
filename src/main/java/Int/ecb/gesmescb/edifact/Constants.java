package Int.ecb.gesmescb.edifact;

/**
 * Common interface of the EDIFACT reader and its test. It declares no members
 * of its own.
 */
public interface Constants
{
}
