package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Extended constants for testing.
  * @see Constants
  */
public interface TestConstants extends Constants {
  /** Date format with date and time to second precision, in ISO 8601 format. */
  static final DateFormat  DATE_FORMAT   = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
  /** Convenience object with a version timestamp. */
  static final Date        VERSION_DATE  = DATE_FORMAT.parse("2003-11-10T15:22:00", new ParsePosition(0));
  /** Frequency key family component. */
  static final KeyFamilyComponent FREQ=new KeyFamilyComponent("FREQ",         "4", "1", "AN..1",  "", "", "");
  /** Item key family component. */
  static final KeyFamilyComponent ITEM=new KeyFamilyComponent("ITEM",         "4", "2", "AN1",    "", "", "");
  /** Time period (for example, 2001-01). */
  static final KeyFamilyComponent TIME_PERIOD  =new KeyFamilyComponent("TIME_PERIOD",   "1", "4", "AN..35", "", "", "");
  /** Time format (for example, P1M). */
  static final KeyFamilyComponent TIME_FORMAT  =new KeyFamilyComponent("TIME_FORMAT",   "1", "5", "AN3",    "", "", "");
  /** Observation value. */
  static final KeyFamilyComponent OBS_VALUE    =new KeyFamilyComponent("OBS_VALUE",     "3", "6", "AN..15", "", "", "");
  /** Observation status. */
  static final KeyFamilyComponent OBS_STATUS   =new KeyFamilyComponent("OBS_STATUS",    "3", "7", "AN1",    "2", "5", "");
  /** Obs confidentiality. */
  static final KeyFamilyComponent OBS_CONF     =new KeyFamilyComponent("OBS_CONF",      "3", "8", "AN1",    "1", "5", "");
  /** Pre-break values. */
  static final KeyFamilyComponent OBS_PRE_BREAK=new KeyFamilyComponent("OBS_PRE_BREAK", "3", "9", "AN..15", "1", "5", "");
  /** Observation attributes. */
  static final KeyFamilyComponent OBS_ATT      =new KeyFamilyComponent("OBS_ATT",       "Z09", "", "AN..20", "1", "5", "");
  /** TimeSeries attributes. */
  static final KeyFamilyComponent TS_ATT       =new KeyFamilyComponent("TS_ATT",        "Z09", "", "A2",     "2", "4", "");
  /** Series group attributes. */
  static final KeyFamilyComponent SG_ATT       =new KeyFamilyComponent("SG_ATT",        "Z09", "", "N..10",  "1", "9", "");
  /** Data set attributes. */
  static final KeyFamilyComponent DS_ATT       =new KeyFamilyComponent("DS_ATT",        "Z09", "", "A..10",  "2", "1", "");
  /** Key family. */
  static final KeyFamily          KF           =new KeyFamily("KF", "test KF", "", VERSION_DATE,
                                                           new KeyFamilyComponent[] {FREQ,
                                                                                     ITEM,
                                                                                     TIME_PERIOD,
                                                                                     TIME_FORMAT,
                                                                                     OBS_VALUE,
                                                                                     OBS_STATUS,
                                                                                     OBS_CONF,
                                                                                     OBS_PRE_BREAK,
                                                                                     OBS_ATT,
                                                                                     TS_ATT,
                                                                                     SG_ATT,
                                                                                     DS_ATT});

  /** ECB_EXR1 key family. */
  static final KeyFamily ECB_EXR1     =new KeyFamily("ECB_EXR1",
                                                     "test ECB_EXR1",
                                                     "",
                                                     VERSION_DATE,
                                                     new KeyFamilyComponent[] {
                                                       FREQ,
                                                       ITEM,
                                                       TIME_PERIOD,
                                                       TIME_FORMAT,
                                                       OBS_VALUE,
                                                       OBS_STATUS,
                                                       OBS_CONF,
                                                       OBS_PRE_BREAK,
                                                       OBS_ATT,
                                                       TS_ATT,
                                                       SG_ATT,
                                                       DS_ATT});
}
