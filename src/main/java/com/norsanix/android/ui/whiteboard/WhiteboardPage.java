/*
 * Entry in the whiteboard page list: id identifies the page, pageNumber sets its order and
 * selected marks the current page.
 */
package com.norsanix.android.ui.whiteboard;

import java.util.Comparator;

public class WhiteboardPage {
	public int id;
	public boolean selected;
	public int pageNumber;

	public WhiteboardPage(int id, boolean selected, int pageNumber) {
		this.id = id;
		this.selected = selected;
		this.pageNumber = pageNumber;
	}

	/**
	 * Equality uses id alone, so a page still matches after its selected flag changes; hashCode
	 * uses the same field.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		WhiteboardPage page = (WhiteboardPage) o;

		if (id != page.id) {
			return false;
		}
		// Must NOT match against selection status
		return true;
	}

	@Override
	public int hashCode() {
		return id * 31;
	}

	/**
	 * Sorts pages by ascending pageNumber; any other element type fails with ClassCastException.
	 */
	public static class WhiteboardPageComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return comparePages((WhiteboardPage) lhs, (WhiteboardPage) rhs);
		}

		public int comparePages(WhiteboardPage lhs, WhiteboardPage rhs) {
			return lhs.pageNumber < rhs.pageNumber ? -1 : (lhs.pageNumber > rhs.pageNumber ? 1 : 0);
		}
	}
}
