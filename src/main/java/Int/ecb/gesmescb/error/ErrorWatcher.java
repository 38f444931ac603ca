package Int.ecb.gesmescb.error;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Watches a run for problems and keeps the first one of the highest severity seen.
 */
public interface ErrorWatcher {

  /**
   * The names of the severities, at the index of their codes: INFO (0), WARNING (1), ERROR (2)
   * and FAILURE (3).
   */
  public static final List SEVERITY_TRANSLATOR = Collections.unmodifiableList(
      Arrays.asList(new String[] {"INFO", "WARNING", "ERROR", "FAILURE"}));

  /**
   * Returns the highest severity seen so far, 0 if none.
   */
  public int getSeverity();

  /**
   * Returns a description of the first problem of the highest severity.
   */
  public String getMessage();

  /**
   * Forgets what was seen.
   */
  public void clear();
}
