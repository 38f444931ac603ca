package Int.ecb.gesmescb.csv;

/**
 * A plain column in a CSV file holds one value for a specific break-down of a topic that belongs to a specific block.
 */
class PlainColumnDescriptor extends ColumnDescriptor {

	private final BlockDescriptor block;
	private final String breakDown;
	private final String unit;

	public PlainColumnDescriptor(SPFObservationFactory observationFactory, BlockDescriptor block, String breakDown, String unit) {
		super(observationFactory);
		this.block = block;
		this.breakDown = breakDown;
		this.unit = unit;
	}

	public void processValue(String value) {
		observationFactory.setTopic(block.topic);
		observationFactory.setBreakDown(breakDown);
		// Topic and break-down are set before this check. Without a cube, only an empty cell, "X"
		// or "0.00%" is accepted silently; anything else is reported and nothing is dispatched.
		if (observationFactory.isCubeDefined()) {
			detailProcessValue(value);
			// The unit is dispatched after the value.
			observationFactory.dispatchUnit(unit);
		} else {
			if (!"".equals(value) && !"X".equals(value) && !"0.00%".equals(value)) {
				complain("Expecting empty cell if no forecaster and date is set, but got \""+value+"\".");
			}
		}
	}

	public String toString() {
		return getClass().getName()+"("+block.topic+","+breakDown+","+unit+")";
	}

	/**
	 * Dispatch the value, or "-" for an empty cell.
	 */
	protected void detailProcessValue(String value) {
		if (!"".equals(value)) {
			observationFactory.dispatchValue(value);
		} else {
			observationFactory.dispatchValue("-");
		}
	}
}
