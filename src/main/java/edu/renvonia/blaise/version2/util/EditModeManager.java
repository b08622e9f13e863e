/*
 * Contract for an object that reports its edit mode and clears selections.
 */
package edu.renvonia.blaise.version2.util;

public interface EditModeManager {
	public boolean getEditMode();
	public void deselectAll();
}
