package Int.ecb.gesmescb.semanticchecker;

/**
 * This class checks the semantic conformance of an EDI file.
 */
public final class SemanticChecker extends DataChecker {
}
