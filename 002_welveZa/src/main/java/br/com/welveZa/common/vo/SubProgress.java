package br.com.welveZa.common.vo;

/**
 * Class that deals with the specific status of each part of the process
 */
public class SubProgress {

	/** Total of files to process */
	private int total;

	/** Total of files that have been processed */
	private int partial;

	/**
	 * partial starts at 0 and always stays within 0..total.
	 */
	public SubProgress(int total) {
		setTotal(total);
		partial = 0;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		// A negative total becomes 0, and partial is clamped again to the new total.
		this.total = 0;
		if (total >= 0) {
			this.total = total;
		}
		//Keeps partial within the new total
		this.setPartial(getPartial());
	}

	public int getPartial() {
		return partial;
	}

	public void setPartial(int partial) {
		// With total 5, setting 7 stores 5; a negative value is ignored and the old value kept.
		if (partial > total) {
			this.partial = total;
		} else if (partial >= 0) {
			this.partial = partial;
		}
	}

	/**
	 * Increment partial status
	 */
	public void incrementPartial() {
		setPartial(this.partial + 1);
	}
	
	/**
	 * An increment that would take partial below 0 is ignored.
	 */
	public void incrementPartial(int incrementMore) {
		setPartial(getPartial() + incrementMore);
	}

} // public class SubProgress end
