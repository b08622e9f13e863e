package edu.renvonia.blaise.version2.grader;

/**
 * Interface for calls made back by the checkin thread when checking in
 * multiple papers
 */
public interface CheckinCallBack {
	/**
	 * Called to remove an Entry object from the local paper store
	 *
	 */
	public void handleEntry(PaperStore.Entry e);
	/**
	 *
	 * Called when checkin is completed
	 */
	public void checkinDone(boolean success);
}
