package Int.ecb.logging;

/**
 * A logging level: a name and an integer value. A logger or handler with level L passes a record
 * whose level value is at least L's value.
 *
 * The values follow the usual order: SEVERE (highest) down to FINEST (lowest), with ALL below
 * and OFF above every other level.
 */
public class Level
{
    public static final Level OFF     = new Level("OFF", Integer.MAX_VALUE);
    public static final Level SEVERE  = new Level("SEVERE", 1000);
    public static final Level WARNING = new Level("WARNING", 900);
    public static final Level INFO    = new Level("INFO", 800);
    public static final Level CONFIG  = new Level("CONFIG", 700);
    public static final Level FINE    = new Level("FINE", 500);
    public static final Level FINER   = new Level("FINER", 400);
    public static final Level FINEST  = new Level("FINEST", 300);
    public static final Level ALL     = new Level("ALL", Integer.MIN_VALUE);

    /**
     * Every level, looked up by parse.
     */
    private static final Level[] known =
        { OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL };

    private final String name;
    private final int    value;

    private Level(String name, int value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the level of the given name, e.g. "INFO". Surrounding blanks are ignored.
     *
     * @param name the name of one of the levels above.
     * @return the level constant, so levels may be compared with ==.
     * @throws IllegalArgumentException if no level has that name.
     */
    public static Level parse(String name) throws IllegalArgumentException
    {
        String trimmed = name.trim();

        for (int i = 0; i < known.length; i++)
        {
            if (known[i].name.equals(trimmed))
                return known[i];
        }
        throw new IllegalArgumentException("Bad level \"" + name + "\"");
    }

    public int intValue()
    {
        return value;
    }

    /**
     * The name of the level, as printed by the formatters.
     */
    public String toString()
    {
        return name;
    }
}
