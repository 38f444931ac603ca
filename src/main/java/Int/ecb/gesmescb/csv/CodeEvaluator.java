package Int.ecb.gesmescb.csv;

/**
 * Evaluates the codes of one key dimension, either by accepting them or by
 * translating them to indexes.
 */
interface CodeEvaluator {
  /**
   * Returns the number of codes the evaluator knows.
   * @return Current number of codes.
   */
  int size();
}
