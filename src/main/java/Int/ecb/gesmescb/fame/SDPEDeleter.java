package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import com.fame.timeiq.RegularSeries;
import com.fame.timeiq.Scalar;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.data.DoubleList;
import com.fame.timeiq.data.StringList;
import com.fame.timeiq.dates.IndexValueRange;

/**
 * This class provides functionality to delete SDPE-related objects from FAME.
 * It is derived from the FAMEDeleter but contributes the methods for deleting
 * the additional time series representing flags and artificial breaks.
 *
 */
public class SDPEDeleter extends FAMEDeleter {

  /**
   * Constructor.
   */
  public SDPEDeleter(ComponentHelper componentHelper, FAMEDb fameDb,
                     MessageBegin messageBegin) {
    super(componentHelper, fameDb, messageBegin);
  }

  /**
   * Deletes an SDPE time series. That is, the main values as well as the
   * observation status, observed confidentiality and artificial breaks are
   * deleted.
   *
   * @param timeSeries the time series to delete
   *
   * @return <b>true</b> if the deletion has been successful, else
   * <b>false</b>
   */
  protected boolean deleteObservations(TimeSeries timeSeries) {
    getComponentHelper().logger.log(Level.FINER, getComponentHelper()
                                                 .logName,
                                    "deleteObservations",
                                    "Deleting observations from " + timeSeries);
    // A null range means the interval could not be mapped to FAME. Nothing is written and false is
    // returned.
    IndexValueRange range = getFameRange(timeSeries.getInterval());
    if (range == null) {
      return false;
    }

    // One entry per period of the range, so every observation in the interval is overwritten.
    int obsCount = range.size();
    double[] doubleValues = new double[obsCount];
    String[] stringValues = new String[obsCount];
    byte[] statusValues = new byte[obsCount];

    for (int i = 0; i < obsCount; i++) {
      // The value arrays are fillers. The shared status array decides what is stored.
      doubleValues[i] = 0;
      stringValues[i] = "";
      statusValues[i] = -32; // Write NAs
    }

    // Both series share the same range and status array, so all four objects receive the same
    // periods.
    RegularSeries doubleSeries = new RegularSeries(range, new DoubleList(
        doubleValues), statusValues);
    RegularSeries stringSeries = new RegularSeries(range, new StringList(
        stringValues), statusValues);
    String fameName = getFameName(timeSeries);
    // The writes are chained with &&. The first failure stops the remaining writes and returns
    // false, and the series already written stay changed.
    return (getFAMEDb().createUpdateTimeSeries(fameName, doubleSeries)
            && getFAMEDb().createUpdateTimeSeries(fameName
                                                  + KEY_SEPARATOR + "OBS_STATUS",
        stringSeries)
            && getFAMEDb().createUpdateTimeSeries(fameName
                                                  + KEY_SEPARATOR + "OBS_CONF", stringSeries)
            && getFAMEDb()
                .createUpdateTimeSeries(fameName + KEY_SEPARATOR + "BREAK",
                                        doubleSeries));
  }

  /**
   * Deletes an SDPE attribute observation. Writes the observations in the
   * attribute's range as NA.
   *
   * @param attribute the attribute to delete
   * @param parent the parent of the attribute
   *
   * @return <b>true</b> if the deletion has been successful, else
   * <b>false</b>
   */
  protected boolean deleteAttributeObservation(Attribute attribute,
                                               KeyFamilyComponent parent) {
    getComponentHelper().logger.log(Level.FINER, getComponentHelper()
                                                 .logName,
                                    "deleteAttributeObservation",
                                    "Deleting observation level attribute value from " +
                                    attribute);

    // An attribute at observation level is deleted over its own interval, not over the series
    // interval.
    IndexValueRange range = getFameRange(attribute.getInterval());
    if (range == null) {
      return false;
    }

    int rangeSize = range.size();
    String[] stringValues = new String[rangeSize];
    byte[] statusValues = new byte[rangeSize];
    for (int i = 0; i < rangeSize; i++) {
      stringValues[i] = "";
      statusValues[i] = -32; // Write NAs

    }
    // Only a string series is written, because attribute observations are stored as strings.
    RegularSeries regSeries = new RegularSeries(range, new StringList(
        stringValues), statusValues);
    return getFAMEDb().createUpdateTimeSeries(
        getFameName(attribute, parent), regSeries);
  }

  /**
   * Deletes an SDPE attribute. Writes one observation as NA.
   *
   * @param attribute the attribute to delete
   * @param parent the parent of the attribute
   *
   * @return <b>true</b> if the deletion has been successful, else
   * <b>false</b>
   */
  protected boolean deleteAttribute(Attribute attribute,
                                    KeyFamilyComponent parent) {
    getComponentHelper().logger
        .log(Level.FINER, getComponentHelper().logName,
             "deleteAttribute",
             "Deleting attribute " + attribute);
    // A non-observation attribute holds a single value, so one scalar overwrites the whole object
    // and no range is needed.
    Scalar deleteObj = new Scalar(TiqType.STRING, (byte) -32);
    return getFAMEDb().overwriteObject(getFameName(attribute, parent), deleteObj);
  }


  }
