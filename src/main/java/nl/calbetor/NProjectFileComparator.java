/*
 * Orders project files by one column picked through the enum: name, length, type code, last update
 * time or create time. A null file sorts before a non-null one. In the create-time mode a missing
 * time also sorts first.
 */
package nl.calbetor;

import java.util.Comparator;

public class NProjectFileComparator implements Comparator<NProjectFile> {
	public enum SortColumnName {
		fileName(1),
		length(2),
		fileType(3),
		lastUpdateTime(4),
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

	public NProjectFileComparator(SortColumnName sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	@Override
	public int compare(NProjectFile o1, NProjectFile o2) {
		int result = -1;

		if(o1 == null || o2 == null) {
			return Boolean.compare(o1 != null, o2 != null);
		}

		// The switch uses the enum's int code, and the codes 1 to 5 match the case labels.
		switch (sortColumnName.value()) {
		case 1:
			if(o1.getFileName() == null || o2.getFileName() == null) return result;
			// String.compareTo compares UTF-16 code units, so "file10" sorts before "file2" and
			// uppercase letters come before lowercase.
			result = o1.getFileName().compareTo(o2.getFileName());
			break;
		case 2:
			if(o1.getLength() == o2.getLength()) return 0;
			result = o1.getLength() > o2.getLength() ? 1 : -1;
			break;
		case 3:
			if(o1.getFileType() == o2.getFileType()) return 0;
			result = o1.getFileType() > o2.getFileType() ? 1 : -1;
			break;
		case 4:
			if(o1.getLastUpdateTime() == null || o2.getLastUpdateTime() == null) return result;
			if(o1.getLastUpdateTime().getTime() == o2.getLastUpdateTime().getTime()) return 0;
			result = o1.getLastUpdateTime().getTime() > o2.getLastUpdateTime().getTime() ? 1 : -1;
			break;
		case 5:
			// Example: o1 without a create time against o2 with one gives -1, so o1 sorts first.
			if(o1.getCreateTime() == null || o2.getCreateTime() == null) return Boolean.compare(o1.getCreateTime() != null, o2.getCreateTime() != null);
			if(o1.getCreateTime().getTime() == o2.getCreateTime().getTime()) return 0;
			result = o1.getCreateTime().getTime() > o2.getCreateTime().getTime() ? 1 : -1;
			break;
		default:
			break;
		}

		return result;
	}
}
