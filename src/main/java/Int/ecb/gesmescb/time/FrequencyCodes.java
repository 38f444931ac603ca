package Int.ecb.gesmescb.time;

/**
 * The frequency codes of the regular intervals (EDIFACT code list 2151: the period of a
 * {@link RegularInterval}).
 */
public interface FrequencyCodes
{
    int MINUTELY = 203;

    int DAILY = 102;

    int WEEKLY = 616;

    int MONTHLY = 610;

    int QUARTERLY = 608;

    int SEMIANNUAL = 604;

    int ANNUAL = 602;
}
