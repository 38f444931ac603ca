package Int.ecb.gesmescb.sql;

/**
* What <code>SDWWriter</code> keeps for each data set of an <code>Interchange</code>
* until <code>close()</code>.
*/
class DataSetInfo
{

/** Table layout of the data set, <code>null</code> if the data set is not loaded
* (lock refused or dirty loading tables). */
    private final SDWLayout layout;

/** Lock of the data set area, released in <code>close()</code>. */
    private final SDWLocker locker;

/** Keep the layout and the lock of one data set.
* @param layout table layout, may be <code>null</code>
* @param locker lock of the data set area */
    public DataSetInfo( SDWLayout layout, SDWLocker locker )
    {
        this.layout = layout;
        this.locker = locker;
    }

/** @return the table layout, <code>null</code> if the data set is not loaded */
    public SDWLayout getLayout()
    {
        return layout;
    }

/** @return the lock of the data set area */
    public SDWLocker getLocker()
    {
        return locker;
    }

}
