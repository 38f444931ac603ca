/*
 * Holds one EAACS lab's configuration, read from component preferences. The constructor parses the
 * begin and end preferences as yyyy-MM-dd'T'HH:mm:ss timestamps. It logs and stores null for one
 * that is missing or unparsable, and builds a RegularisableInterval only from two valid bounds.
 * configure(dataSetId) then finds the numbered entry for a data set, takes its maintenance agency
 * and key family ids, resolves them through the Metabase and builds one code evaluator per key
 * dimension. The per-dimension queries read that evaluator array, so they need a configure call
 * that got as far as the key family, and each expects the kind of evaluator that isIndexed reports
 * for its slot.
 */
package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.RegularisableInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

public class EaacsLabConfig {

  /**
   * Supplies the preferences read here and the logger and log name behind every message; it is
   * visible to subclasses.
   */
  protected final ComponentHelper componentHelper;

  /**
   * Bounds parsed once in the constructor; each is null if its preference is absent or unparsable.
   */
  private final java.util.Date begin;
  private final java.util.Date end;
  /**
   * Built only when both bounds parsed; otherwise null.
   */
  private final RegularisableInterval possibleIntervals;

  /**
   * Filled by configure and reset to null at the start of each call, so a failed lookup leaves no
   * stale values.
   */
  private java.lang.String dataSetId;
  private java.lang.String maintenanceAgencyId;
  private java.lang.String keyFamilyId;
  private KeyFamily keyFamily;
  /**
   * One evaluator per key dimension, indexed by position number minus one. A slot holds a
   * CodeAcceptor or a CodeToIndexTranslator, or stays null when neither preference was set.
   */
  private CodeEvaluator[] dimensionEvaluators;

  /** Create an EAACS data lab configuration for the component with the given name. */
  public EaacsLabConfig(final String name) {
    this.componentHelper = new ComponentHelper(name, this);
    // The pattern has no zone, so SimpleDateFormat reads the times in the JVM's default time zone.
    // The format is lenient by default, so out-of-range fields roll over instead of failing.
    final java.text.DateFormat format =
        new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    // The null default lets an absent preference be told apart from a present one.
    final java.lang.String beginString = this.componentHelper.getPreference("begin", null);
    java.util.Date begin;
    if (null == beginString) {
      this.componentHelper.logger.log(
        Level.SEVERE,
        this.componentHelper.logName,
        "EaacsLabConfig()",
        "No begin time configuration found.");
      begin = null;
    } else {
      try {
        begin = format.parse(beginString);
      } catch (final java.text.ParseException e) {
        this.componentHelper.logger.log(
          Level.SEVERE,
          this.componentHelper.logName,
          "EaacsLabConfig()",
          "Begin time configuration \""
            + beginString
            + "\" is not in ISO format yyyy-mm-ddThh:mm:ss.",
          e);
        begin = null;
      }
    }
    // A local variable is used because the final field may be assigned only once, after the parse
    // or its failure path has chosen the value.
    this.begin = begin;
    final java.lang.String endString = this.componentHelper.getPreference("end", null);
    java.util.Date end;
    if (null == endString) {
      this.componentHelper.logger.log(
        Level.SEVERE,
        this.componentHelper.logName,
        "EaacsLabConfig()",
        "No end time configuration found.");
      end = null;
    } else {
      try {
        end = format.parse(endString);
      } catch (final java.text.ParseException e) {
        this.componentHelper.logger.log(
          Level.SEVERE,
          this.componentHelper.logName,
          "EaacsLabConfig()",
          "End time configuration \""
            + endString
            + "\" is not in ISO format yyyy-mm-ddThh:mm:ss.",
          e);
        end = null;
      }
    }
    this.end = end;
    // One missing or bad bound leaves no interval, and getPossibleIntervals then returns null.
    possibleIntervals =
        (null == this.begin || null == this.end)
          ? null
          : new RegularisableInterval(this.begin, this.end);
  }

  public java.util.Date getBegin() {
    return this.begin;
  }

  public java.util.Date getEnd() {
    return this.end;
  }

  public RegularisableInterval getPossibleIntervals() {
    return this.possibleIntervals;
  }

  /** Read the numbered configurations until one matches the given data set. */
  public void configure(final java.lang.String dataSetId) {
    this.componentHelper.logger.log(
      Level.FINE,
      this.componentHelper.logName,
      "configure(dataSetId)",
      "Retrieve configuration for data set " + dataSetId,
      dataSetId);
    // These five are cleared so that a failed lookup does not keep values from an earlier call.
    this.maintenanceAgencyId = null;
    this.dimensionEvaluators = null;
    this.keyFamilyId = null;
    this.keyFamily = null;
    this.dataSetId = null;
    // Remembers which numbered entry matched, for the dimension preferences read after the loop;
    // it is used only once a match exists.
    int dataSetIndex = 0;
    // Scans 1.dataSet, 2.dataSet and so on, and stops at the first index with no dataSet
    // preference. Entries after a gap are never seen: with 1 and 3 defined but not 2, only 1 is
    // read.
    for (int configIndex = 1; ; configIndex++) {
      final java.lang.String dataSetConfig =
          this.componentHelper.getPreference(configIndex + ".dataSet", null);
      if (null == dataSetConfig) {
        break;
      }
      // dataSetId must be non-null, since equals is called on it.
      if (dataSetId.equals(dataSetConfig)) {
        // On a duplicate match the later entry sets dataSetIndex. Its agency and key family are
        // taken only when none was set yet or when they equal the earlier values. A missing or
        // different value is logged, and the earlier one is kept.
        if (null != this.dataSetId) {
          this.componentHelper.logger.log(
            Level.WARNING,
            this.componentHelper.logName,
            "configure( dataSetId )",
            "Duplicate configuration for data set \"" + dataSetId + "\".");
        }
        dataSetIndex = configIndex; // Passed to loop below.
        this.dataSetId = dataSetConfig;
        final java.lang.String maintenanceAgencyConfig =
            this.componentHelper.getPreference(configIndex + ".maintenanceAgency", null);
        if (null == maintenanceAgencyConfig) {
          this.componentHelper.logger.log(
            Level.SEVERE,
            this.componentHelper.logName,
            "configure( dataSetId )",
            "No maintenance agency configuration found for data set \""
              + dataSetId
              + "\".");
        } else if (null != maintenanceAgencyId
            && !this.maintenanceAgencyId.equals(maintenanceAgencyConfig)) {
          this.componentHelper.logger.log(
            Level.SEVERE,
            this.componentHelper.logName,
            "configure( dataSetId )",
            "Contradicting maintenance agency configurations found for data set \""
              + dataSetId
              + "\": "
              + this.maintenanceAgencyId
              + " and "
              + maintenanceAgencyConfig);
        } else {
          this.maintenanceAgencyId = maintenanceAgencyConfig;
          this.componentHelper.logger.log(
            Level.CONFIG,
            this.componentHelper.logName,
            "configure( dataSetId )",
            "Configured maintenance agency \""
              + maintenanceAgencyConfig
              + "\" for data set \""
              + dataSetId
              + "\".");
        }
        final java.lang.String keyFamilyConfig =
            this.componentHelper.getPreference(configIndex + ".keyFamily", null);
        if (null == keyFamilyConfig) {
          this.componentHelper.logger.log(
            Level.SEVERE,
            this.componentHelper.logName,
            "configure( dataSetId )",
            "No key family configuration found for data set \"" + dataSetId + "\".");
        } else if (null != keyFamilyId && !this.keyFamilyId.equals(keyFamilyConfig)) {
          this.componentHelper.logger.log(
            Level.SEVERE,
            this.componentHelper.logName,
            "configure( dataSetId )",
            "Contradicting key family configurations found for data set \""
              + dataSetId
              + "\": "
              + this.keyFamilyId
              + " and "
              + keyFamilyConfig);
        } else {
          this.keyFamilyId = keyFamilyConfig;
          this.componentHelper.logger.log(
            Level.CONFIG,
            this.componentHelper.logName,
            "configure( dataSetId )",
            "Configured key family \""
              + keyFamilyConfig
              + "\" for data set \""
              + dataSetId
              + "\".");
        }
      }
    }
    // No entry matched, so all five fields stay null.
    if (null == this.dataSetId) {
      this.componentHelper.logger.log(
        Level.SEVERE,
        this.componentHelper.logName,
        "configure( dataSetId )",
        "No configuration found for data set \"" + dataSetId + "\".");
      return;
    }
    // Returning here leaves keyFamily and dimensionEvaluators null, so getDimensionCount and the
    // per-dimension queries throw after such a call.
    if (null == this.maintenanceAgencyId || null == this.keyFamilyId) {
      // Can not evaluate more configuration.
      return;
    }
    // Both ids are resolved against the Metabase. If either lookup fails, the method stops with
    // dimensionEvaluators still null.
    final Metabase metabase = Metabase.getMetabase();
    final MaintenanceAgency maintenanceAgency =
        metabase.getMaintenanceAgency(this.maintenanceAgencyId);
    if (maintenanceAgency == null) {
      this.componentHelper.logger.log(
        Level.SEVERE,
        this.componentHelper.logName,
        "configure( dataSetId )",
        "Unknown maintenance agengy \"" + this.maintenanceAgencyId + "\".");
      return;
    }
    this.keyFamily = maintenanceAgency.getKeyFamily(this.keyFamilyId);
    if (this.keyFamily == null) {
      this.componentHelper.logger.log(
        Level.SEVERE,
        this.componentHelper.logName,
        "configure( dataSetId )",
        "Maintenance agengy "
          + this.maintenanceAgencyId
          + " does not know key family \""
          + this.keyFamilyId
          + "\".");
      return;
    }
    final int dimensionCount = keyFamily.getKeyDimensionCount();
    // Slots start as null and are filled one dimension at a time below.
    this.dimensionEvaluators = new CodeEvaluator[dimensionCount];
    for (java.util.Iterator iterator = keyFamily.keyStructureIterator();
        iterator.hasNext();
        ) {
      final KeyFamilyComponent dimension = (KeyFamilyComponent) iterator.next();
      final java.lang.String conceptId = dimension.getConceptId();
      // Position numbers are 1-based, so position 1 fills slot 0. A position outside 1 to
      // dimensionCount would throw ArrayIndexOutOfBoundsException.
      final int index = dimension.getPositionNo() - 1;
      // Dimension preferences come from the matched entry's index. For example, with dataSetIndex
      // 3 the keys are 3.dimension.<concept id>.accept and 3.dimension.<concept id>.translate.
      final java.lang.String acceptedCodes =
          this.componentHelper.getPreference(
            dataSetIndex + ".dimension." + conceptId + ".accept", null);
      final java.lang.String translatedCodes =
          this.componentHelper.getPreference(
            dataSetIndex + ".dimension." + conceptId + ".translate", null);
      if (null == acceptedCodes && null == translatedCodes) {
        this.componentHelper.logger.log(
          Level.CONFIG,
          this.componentHelper.logName,
          "configure( dataSetId )",
          "Missing configuration for data set \""
            + dataSetId
            + "\" maintenance agency \""
            + this.maintenanceAgencyId
            + "\" key family \""
            + this.keyFamilyId
            + "\" concept \""
            + conceptId
            + "\" of accepted or translated codes. Using default: accept = *.");
      }
      // When both are set, the error is logged and both assignments below still run, so the
      // translator overwrites the acceptor.
      if (null != acceptedCodes && null != translatedCodes) {
        this.componentHelper.logger.log(
          Level.SEVERE,
          this.componentHelper.logName,
          "configure( dataSetId )",
          "Duplicate configuration for data set \""
            + dataSetId
            + "\" maintenance agency \""
            + this.maintenanceAgencyId
            + "\" key family \""
            + this.keyFamilyId
            + "\" concept \""
            + conceptId
            + "\": Accepted codes \""
            + acceptedCodes
            + "\" plus translated codes \""
            + translatedCodes
            + "\".");
      }
      // The value "*" selects the no-argument CodeAcceptor; any other value is passed on as the
      // list of codes.
      if (null != acceptedCodes) {
        this.dimensionEvaluators[index] =
            ("*".equals(acceptedCodes))
              ? (CodeEvaluator) new CodeAcceptor()
              : new CodeAcceptor(acceptedCodes);
      }
      // Same rule as for accepted codes: "*" gives the no-argument translator, any other value is
      // passed to the constructor.
      if (null != translatedCodes) {
        this.dimensionEvaluators[index] =
            ("*".equals(translatedCodes))
              ? (CodeEvaluator) new CodeToIndexTranslator()
              : new CodeToIndexTranslator(translatedCodes);
      }
    }
  }

  /** Name of data set configured for this lab. */
  public java.lang.String getDataSetId() {
    return this.dataSetId;
  }

  /** Id of maintenance agency configured for this lab. */
  public java.lang.String getMaintenanceAgencyId() {
    return this.maintenanceAgencyId;
  }

  /** Id of key family configured for this lab. */
  public java.lang.String getKeyFamilyId() {
    return this.keyFamilyId;
  }

  /** Key family configured for this lab. */
  public KeyFamily getKeyFamily() {
    return this.keyFamily;
  }

  /** Number of key dimension of key family configured for this lab. */
  public int getDimensionCount() {
    // Throws NullPointerException unless the last configure call has reached the key family.
    return this.dimensionEvaluators.length;
  }

  /** Indicate whether the codes of the given dimension are translated to indices. */
  public boolean isIndexed(final int dimensionIndex) {
    // Returns false for a CodeAcceptor and for an unset slot, since instanceof is false on null.
    return this.dimensionEvaluators[dimensionIndex] instanceof CodeToIndexTranslator;
  }

  /** Return the number of codes of the given dimension. */
  public int codeCount(final int dimensionIndex) {
    // Delegates to the slot's evaluator; an unset slot throws NullPointerException.
    final CodeEvaluator evaluator = this.dimensionEvaluators[dimensionIndex];
    return evaluator.size();
  }

  /** Accept a code. */
  public boolean codeAccept(final int dimensionIndex, final java.lang.String code) {
    // The cast requires an acceptor slot, and a translator slot throws ClassCastException.
    // isIndexed tells whether codeAccept, or codeIndex and isAutomatic, fit a slot.
    final CodeAcceptor acceptor =
        (CodeAcceptor) this.dimensionEvaluators[dimensionIndex];
    return acceptor.accept(code);
  }

  /** Indicate whether the code index is automatically allocated to codes. */
  public boolean isAutomatic(final int dimensionIndex) {
    // Requires a translator slot; an acceptor slot throws ClassCastException and an unset slot
    // NullPointerException.
    final CodeToIndexTranslator translator =
        (CodeToIndexTranslator) this.dimensionEvaluators[dimensionIndex];
    return translator.isAutomatic();
  }

  /** Translate the given code to an index. */
  public Integer codeIndex(final int dimensionIndex, final java.lang.String code) {
    // Same slot rule as isAutomatic; the translator's result is returned unchanged.
    final CodeToIndexTranslator translator =
        (CodeToIndexTranslator) this.dimensionEvaluators[dimensionIndex];
    return translator.translate(code);
  }
}
