package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;

/**
 * Represents a result of a look-up in the appropriate <code>Map</code> for
 * the {@link KeyFamilyURIMapping}.
 *
 */
final class ConcreteLookupResult implements KeyFamilyURIMapping.LookupResult {
    /**
     * The ID of the maintenance agency for the Key Family returned in this
     * mapping.
     */
    final String maintenanceAgencyId;

    /**
     * The Key Family found.
     */
    final KeyFamily keyFamily;

    /**
     * Plain constructor.
     *
     * @param maintenanceAgencyId   the ID of the maintenance agency for the
     *                              returned Key Family
     * @param keyFamily             the Key Family returned as the first value
     *                              of the mapping
     */
    public ConcreteLookupResult(
      String maintenanceAgencyId, KeyFamily keyFamily) {
        // Both fields are final and set only here.
        this.maintenanceAgencyId = maintenanceAgencyId;
        this.keyFamily = keyFamily;
    }

    /**
     * {@inheritDoc}
     */
    public String getMaintenanceAgencyId() {
        return maintenanceAgencyId;
    }

    /**
     * {@inheritDoc}
     */
    public KeyFamily getKeyFamily() {
        return keyFamily;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object other) {
        // Comparison goes through the interface getters, so this can equal any LookupResult with
        // the same agency ID and key family. A null other gives false.
        if (other instanceof KeyFamilyURIMapping.LookupResult) {
            KeyFamilyURIMapping.LookupResult that =
              (KeyFamilyURIMapping.LookupResult)other;
            // A null maintenance agency ID here throws a NullPointerException.
            return getMaintenanceAgencyId().equals(
              that.getMaintenanceAgencyId())
             && getKeyFamily().equals(that.getKeyFamily());
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        String agencyId = getMaintenanceAgencyId();
        KeyFamily family = getKeyFamily();
        return 31 * (agencyId == null ? 0 : agencyId.hashCode())
          + (family == null ? 0 : family.hashCode());
    }

}
