/*
 * Adds to the base checks a rule that ties an observation's pre-break value to status "B". For
 * each time series the inherited checks run first, then each observation is checked together with
 * the series key, which appears only in the complaint text. A non-empty pre-break value without
 * status "B" is reported with last argument 2; status "B" with an empty pre-break value is
 * reported with 1.
 */
package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TextFormat;
import Int.ecb.gesmescb.TimeSeries;

import java.util.Iterator;

public class PreBreakRestrictionsChecker extends CheckerBase
{

  public static final String CODELIST_ORGANISATION = "CL_ORGANISATION";
  public static final String CODELIST_AGENCY = "CL_AGENCY";
  public static final String CODELIST_CONCEPT = "CL_CONCEPT";

  protected static final TextFormat Coordinate18_VAR_LENGTH_FORMAT = TextFormat.create(5, 18, true);

  public PreBreakRestrictionsChecker()
  {
  }

  void check(TimeSeries ts)
  {
    super.check(ts);

    String tsKey = ts.getKey();
    for (Iterator oIt = ts.observationIterator(); oIt.hasNext(); )
    {
      Observation o = (Observation) oIt.next();
      check(o, tsKey);
    }
  }

  private void check(Observation o, String tsKey)
  {
    String status = o.getStatus();
    String preBreakValue = o.getPreBreakValue();
    // The two conditions exclude each other, so an observation gives at most one complaint; the
    // literal is compared first, so a null status never counts as "B".
    if (!"".equals(preBreakValue) && !"B".equals(status))
    {
      complain("Time Series \"" + tsKey + "\" has pre break value \"" + preBreakValue +
                  "\" with status code \"" + status +
                  "\" not indicating a break.", "check", o, 2);
    }
    if ("".equals(preBreakValue) && "B".equals(status))
    {
      complain("Time Series \"" + tsKey + "\" has empty pre break value \"" + preBreakValue +
                  "\" with status code \"" + status +
                  "\" indicating a break.", "check", o, 1);
    }
  }

  void check(Attribute a)
  {
    super.check(a);
  }
}
