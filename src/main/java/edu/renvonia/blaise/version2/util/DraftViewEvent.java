/*
 * Event carrying a draft view, a numeric change kind and an optional selected index, where -1
 * means no selection; toString names the kind and leaves out the index when it is -1.
 */
package edu.renvonia.blaise.version2.util;

import java.util.EventObject;

/**
 * DraftViewEvent represents a change in the view of a 
 * BlaiseDraftView.
 */
public class DraftViewEvent extends EventObject {

	private BlaiseDraftView source;
	private int changeType;
	private int selectedIndex;

	public static final int VIEW_UPDATE = 55;
	public static final int DRAFT_SELECTED = 66;
   public static final int COMMENT_SELECTED = 77;

	/**
	 * The constructors are package-private, so only classes in this package can create these
	 * events.
	 */
	DraftViewEvent( BlaiseDraftView source, int changeType) {
		this(source, changeType, -1);
	}

	DraftViewEvent(BlaiseDraftView source, int changeType, int selectedIndex) {
		super(source);
		this.source = source;
		this.changeType = changeType;
		this.selectedIndex = selectedIndex;
	}

	public int getChangeType() {
		return changeType;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * The source is asked at call time, so the list shows the view's current state rather than its
	 * state when the event was made.
	 */
	public String[] getDraftList() {
		return source.getDraftList();
	}

	public String[] getCommentList() {
		return source.getCommentList();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("DraftViewEvent [Source:");
		sb.append(source);
		sb.append(" changeType:");
		if (changeType == VIEW_UPDATE) {
			sb.append("VIEW_UPDATE");
		} else if (changeType == DRAFT_SELECTED) {
			sb.append("DRAFT_SELECTED");
    } else if (changeType == COMMENT_SELECTED) {
      sb.append("COMMENT_SELECTED");
		} else {
			sb.append("UNKNOWN");
		}

		if (selectedIndex != -1) {
			sb.append(" selectedIndex:");
			sb.append(selectedIndex);
		}
		sb.append("]");
		return sb.toString();
	}
}
