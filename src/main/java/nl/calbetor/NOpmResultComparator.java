/*
 * Orders NOpmResult objects by their numeric value or by create time, chosen once through the enum
 * given to the constructor. A null object sorts before a non-null one, and two nulls compare
 * equal.
 */
package nl.calbetor;

import java.util.Comparator;

public class NOpmResultComparator implements Comparator<NOpmResult> {
	public enum SortColumnName {
		Value(1),
		createTime(5);

		private int value;
		private SortColumnName(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}
	private SortColumnName sortColumnName;

	public NOpmResultComparator(SortColumnName sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	@Override
	public int compare(NOpmResult o1, NOpmResult o2) {
		int result = -1;

		if(o1 == null || o2 == null) {
			return Boolean.compare(o1 != null, o2 != null);
		}

		switch (sortColumnName.value()) {
		case 1:
			if(o1.getValue() == o2.getValue()) return 0;
			result = o1.getValue() > o2.getValue() ? 1 : -1;
			break;
		case 5:
			// A missing create time sorts first: o1 without one and o2 with one gives
			// Boolean.compare(false, true) = -1.
			if(o1.getCreateTime() == null || o2.getCreateTime() == null) return Boolean.compare(o1.getCreateTime() != null, o2.getCreateTime() != null);
			if(o1.getCreateTime().getTime() == o2.getCreateTime().getTime()) return 0;
			result = o1.getCreateTime().getTime() > o2.getCreateTime().getTime() ? 1 : -1;
			break;
		}

		return result;
	}

}
