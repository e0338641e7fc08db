/*
 * Holds the results kept under one coreNumber: lists of sor files, head-face files and NOpmResult
 * entries. setAttribute writes the coreNumber and one child element per list. getAttribute clears
 * the lists, rebuilds them from those children and sorts each by create time, so the last entry
 * has the latest time. Other methods find entries by id, delete files on disk at paths built by
 * NProject, strip head-face and OPM ids from the sor files that list them, prune entries whose
 * files are gone, and pick a free name for the next sor file.
 */
package nl.calbetor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class NProjectResult {
	private List<NProjectSorFile> sorFileList;
	private List<NProjectHeadFaceFile> headFaceFileList;
	private List<NOpmResult> opmResultList;
	private int coreNumber;

	public NProjectResult() {
		sorFileList = new ArrayList<NProjectSorFile>();
		headFaceFileList = new ArrayList<NProjectHeadFaceFile>();
		opmResultList = new ArrayList<NOpmResult>();
		coreNumber = 0;
	}

	public void setAttribute(Element parent) {
		NBaseInfo.setInt(parent, "coreNumber", getCoreNumber());

		// Each list element is added even when its list is empty, so a later getAttribute finds
		// all three children. The sor loop variable is typed NProjectFile, but the call still runs
		// the override of each item's runtime class.
		Element sorFiles = parent.addElement("sorFileList");
		if(sorFileList != null && sorFileList.size() != 0) {
			for (NProjectFile s : sorFileList) {
				s.setAttribute(sorFiles.addElement("NProjectSorFile"));
			}
		}

		Element headFaces = parent.addElement("headFaceFileList");
		if(headFaceFileList != null && headFaceFileList.size() != 0) {
			for (NProjectHeadFaceFile s : headFaceFileList) {
				s.setAttribute(headFaces.addElement("NProjectHeadFaceFile"));
			}
		}

		Element opmResults = parent.addElement("opmResultList");
		if(opmResultList != null && opmResultList.size() != 0) {
			for (NOpmResult s : opmResultList) {
				s.setAttribute(opmResults.addElement("NOpmResult"));
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void getAttribute(Element parent) throws Exception {
		setCoreNumber(NBaseInfo.getInt(parent, "coreNumber",  0));
		sorFileList.clear();
		headFaceFileList.clear();
		opmResultList.clear();
		// One NProjectFileComparator serves both file lists, since both item types extend
		// NProjectFile.
		NProjectFileComparator comparator = new NProjectFileComparator(NProjectFileComparator.SortColumnName.createTime);
		NOpmResultComparator opmResultComparator = new NOpmResultComparator(NOpmResultComparator.SortColumnName.createTime);

		NProjectSorFile sorFile;
		NProjectHeadFaceFile headFaceFile;

		Iterator<Element> iterator = parent.elementIterator();
		while(iterator.hasNext()) {
			Element element = iterator.next();
			if(element.getName().equals("sorFileList")) {
				Iterator<Element> iterator1 = element.elementIterator();
				while(iterator1.hasNext()) {
					Element e = iterator1.next();

					sorFile = new NProjectSorFile();
					sorFile.getAttribute(e);
					sorFileList.add(sorFile);
				}
			}
			else if(element.getName().equals("headFaceFileList")) {
				Iterator<Element> iterator1 = element.elementIterator();
				while(iterator1.hasNext()) {
					Element e = iterator1.next();

					headFaceFile = new NProjectHeadFaceFile();
					headFaceFile.getAttribute(e);
					headFaceFileList.add(headFaceFile);
				}
			}
			else if(element.getName().equals("opmResultList")) {
				Iterator<Element> iterator1 = element.elementIterator();
				while(iterator1.hasNext()) {
					Element e = iterator1.next();

					NOpmResult opmResult = new NOpmResult();
					opmResult.getAttribute(e);
					opmResultList.add(opmResult);
				}
			}
		}

		// An ascending sort by create time puts entries without one first and the latest last. The
		// getLast methods and generateSorFileName read that last element.
		if(sorFileList != null && sorFileList.size() != 0) {
			Collections.sort(sorFileList, comparator);
		}

		if(headFaceFileList != null && headFaceFileList.size() != 0) {
			Collections.sort(headFaceFileList, comparator);
		}

		if(opmResultList != null && opmResultList.size() != 0) {
			Collections.sort(opmResultList, opmResultComparator);
		}
	}

	// fileListIndex: -1 = all lists, 0 = sor files, 1 = head face files
	public int checkFile(NProject project, int fileListIndex, int index) {
		// Removes entries whose file no longer exists at the path NProject builds for this
		// coreNumber, and returns how many were removed. A null project returns 0 with nothing
		// checked.
		int result = 0;

		if(project == null) return result;

		int index1 = Math.min(0, index);
		if(fileListIndex == 0 || fileListIndex == -1) {
			for (int i = index1; i < sorFileList.size(); i++) {
				String path = project.getResultSorPath(getCoreNumber(), sorFileList.get(i));
				if(!sorFileList.get(i).exists(path)) {
					sorFileList.remove(i);
					result++;
					// After a removal the recursive call rescans the sor list from 0, because
					// min(0, i) is 0, and adds its count. Example: [a missing, b missing, c]
					// removes a, the recursion removes b and checks c, and the total is 2.
					result += checkFile(project, 0, i);
				}
			}
		}

		if(fileListIndex == 1 || fileListIndex == -1) {
			for (int i = index1; i < headFaceFileList.size(); i++) {
				String path = project.getResultHeadFacePath(getCoreNumber(), headFaceFileList.get(i));
				if(!headFaceFileList.get(i).exists(path)) {
					// The id is stripped from the sor files while the entry is still at index i;
					// only then is it removed.
					removeHeadFaceAssociation(headFaceFileList.get(i).getId(), 0, 0);
					headFaceFileList.remove(i);
					result++;

					result += checkFile(project, 1, i);
				}
			}
		}

		return result;
	}

	/**
	 * Removes headId from the first sor file that lists it, then recurses. Both starts are clamped
	 * by min(0, …) to 0, so each level rescans every sor file from the start. Recursion ends when
	 * a scan finds no match, so every occurrence in every sor file goes. Example: ids [x, y, x]
	 * lose both x over two levels.
	 */
	private void removeHeadFaceAssociation(String headId, int sorIndex, int index) {
		int index1 = Math.min(0, sorIndex);
		int index2 = Math.min(0, index);

		boolean isFind = false;
		for (int i = index1; i < sorFileList.size(); i++) {
			NProjectSorFile s = sorFileList.get(i);
			for (int j = index2; j < s.getHeadFaceId().size(); j++) {
				if(s.getHeadFaceId().get(j).equals(headId)) {
					s.getHeadFaceId().remove(j);
					isFind = true;

					removeHeadFaceAssociation(headId, i, j);
					break;
				}
			}

			if(isFind) break;
		}
	}

	/**
	 * Same recursive scan as removeHeadFaceAssociation, applied to each sor file's OPM id list.
	 */
	private void removeOpmAssociation(String opmId, int sorIndex, int index) {
		int index1 = Math.min(0, sorIndex);
		int index2 = Math.min(0, index);

		boolean isFind = false;
		for (int i = index1; i < sorFileList.size(); i++) {
			NProjectSorFile s = sorFileList.get(i);
			for (int j = index2; j < s.getOpmId().size(); j++) {
				if(s.getOpmId().get(j).equals(opmId)) {
					s.getOpmId().remove(j);
					isFind = true;

					removeOpmAssociation(opmId, i, j);
					break;
				}
			}

			if(isFind) break;
		}
	}

	/**
	 * Deletes the files on disk for every sor and head-face entry but keeps all list entries.
	 * Results of the single deletes are ignored and 0 is always returned.
	 */
	public int delete(NProject project) {
		for (int i = 0; i < sorFileList.size(); i++) {
			String path = project.getResultSorPath(getCoreNumber(), sorFileList.get(i));
			sorFileList.get(i).delete(path);
		}

		for (int i = 0; i < headFaceFileList.size(); i++) {
			String path = project.getResultHeadFacePath(getCoreNumber(), headFaceFileList.get(i));
			headFaceFileList.get(i).delete(path);
		}

		return 0;
	}

	/**
	 * Linear search by id. A null or empty id returns null at once, and the first match wins if
	 * ids repeat.
	 */
	public NProjectSorFile getProjectSorFile(String fileId) {
		NProjectSorFile result = null;
		if(NBaseInfo.isNullOrEmpty(fileId)) {
			return result;
		}

		for (int i = 0;  i < sorFileList.size(); i++) {
			if(sorFileList.get(i).getId().equals(fileId)) {
				result = sorFileList.get(i);
				break;
			}
		}

		return result;
	}

	/**
	 * Same lookup as getProjectSorFile, over the head-face list.
	 */
	public NProjectHeadFaceFile getProjectHeadFaceFile(String fileId) {
		NProjectHeadFaceFile result = null;
		if(NBaseInfo.isNullOrEmpty(fileId)) {
			return result;
		}

		for (int i = 0;  i < headFaceFileList.size(); i++) {
			if(headFaceFileList.get(i).getId().equals(fileId)) {
				result = headFaceFileList.get(i);
				break;
			}
		}

		return result;
	}

	/**
	 * Same lookup as getProjectSorFile, over the NOpmResult list.
	 */
	public NOpmResult getOpmResult(String fileId) {
		NOpmResult result = null;
		if(NBaseInfo.isNullOrEmpty(fileId)) {
			return result;
		}

		for (int i = 0;  i < opmResultList.size(); i++) {
			if(opmResultList.get(i).getId().equals(fileId)) {
				result = opmResultList.get(i);
				break;
			}
		}

		return result;
	}

	/**
	 * Returns 1 when no sor file has the id. Otherwise it deletes the file, drops the entry and
	 * returns 0, whatever the disk delete returned. Head-face and OPM entries listed by this sor
	 * file stay.
	 */
	public int deleteSorFile(NProject project, String fileId) {
		int result = 0;

		NProjectSorFile projectSorFile = getProjectSorFile(fileId);
		if(projectSorFile == null) {
			result = 1;
			return result;
		}

		String path = project.getResultSorPath(getCoreNumber(), projectSorFile);
		projectSorFile.delete(path);
		sorFileList.remove(projectSorFile);

		return result;
	}

	/**
	 * Returns 1 when the id is unknown. Otherwise the file is deleted, the id is stripped from
	 * every sor file, and the entry is dropped.
	 */
	public int deleteHeadFaceFile(NProject project, String fileId) {
		int result = 0;
		NProjectHeadFaceFile projectHeadFaceFile = getProjectHeadFaceFile(fileId);
		if(projectHeadFaceFile == null) {
			result = 1;
			return result;
		}

		String path = project.getResultHeadFacePath(getCoreNumber(), projectHeadFaceFile);
		projectHeadFaceFile.delete(path);

		removeHeadFaceAssociation(fileId, 0, 0);
		headFaceFileList.remove(projectHeadFaceFile);

		return result;
	}

	/**
	 * Only unlinks the id from the sor files and drops the entry; no file on disk is touched.
	 */
	public int deleteOpmResult(NProject project, String fileId) {
		int result = 0;
		NOpmResult opmResult = getOpmResult(fileId);
		if(opmResult == null) {
			result = 1;
			return result;
		}

		removeOpmAssociation(fileId, 0, 0);
		opmResultList.remove(opmResult);

		return result;
	}

	/**
	 * Returns the first name coreNumber_argument_n.sor with no existing file in the directory
	 * project.getResultSorPath(getCoreNumber()). n starts one past the number in the last sor
	 * entry's name, or at 1 for an empty list. Example: last entry 3_1_7.sor, coreNumber 3 and
	 * argument 1 try 3_1_8.sor, then 3_1_9.sor if that exists. The loop ends only when a free name
	 * is found.
	 */
	public String generateSorFileName(NProject project, int coreNumber) {
		int index = 1;
		if(sorFileList != null && sorFileList.size() != 0) {
			NProjectSorFile sorFile = sorFileList.get(sorFileList.size() - 1);
			index = getSorFileNumber(sorFile.getFileName());

			index++;
		}

		do {
			String name = generateSorFileName(coreNumber, index);
			String path = String.format("%s%s%s",
				project.getResultSorPath(getCoreNumber()),
				File.separator,
				name);

			File file = new File(path);
			if(!file.exists()) {
				return name;
			}

			index++;
		} while (true);
	}

	/**
	 * Drops the text from the last dot, then parses the third underscore-separated part. Any other
	 * part count, or a non-numeric third part, gives 1, and a non-numeric part also prints its
	 * stack trace. Example: 3_1_7.sor gives 7, and notes.sor gives 1.
	 */
	private int getSorFileNumber(String name) {
		int result = 1;

		int index = name.lastIndexOf('.');
		if(index != -1) {
			name = name.substring(0, index);
		}

		String[] items = name.split("_");
		if(items != null && items.length == 3) {
			try {
				result = Integer.parseInt(items[2]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * The first number is always this result's coreNumber; the parameter fills only the middle
	 * slot.
	 */
	private String generateSorFileName(int coreNumber, int index) {
		return String.format("%d_%d_%d.sor", getCoreNumber(), coreNumber, index);
	}

	/**
	 * Returns null for an empty list, else the last entry, which after getAttribute's sort has the
	 * latest create time.
	 */
	public NProjectSorFile getLastProjectSorFile() {
		NProjectSorFile result = null;
		if(sorFileList == null || sorFileList.size() == 0) return result;

		int index = sorFileList.size() - 1;
		result = sorFileList.get(index);

		return result;
	}

	public NProjectHeadFaceFile getLastProjectHeadFaceFile() {
		NProjectHeadFaceFile result = null;
		if(headFaceFileList == null || headFaceFileList.size() == 0) return result;

		int index = headFaceFileList.size() - 1;
		result = headFaceFileList.get(index);

		return result;
	}

	public NOpmResult getLastOpmResult() {
		NOpmResult result = null;
		if(opmResultList == null || opmResultList.size() == 0) return result;

		int index = opmResultList.size() - 1;
		result = opmResultList.get(index);

		return result;
	}

	/**
	 * Lines end with CRLF, and the coreNumber line keeps a trailing space.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getCoreNumber());
		builder.append(" ");
		builder.append("\r\n");

		builder.append("sorFileList\r\n");
		for (NProjectSorFile s : sorFileList) {
			builder.append(s.toString());
			builder.append("\r\n");
		}

		builder.append("headFaceFileList\r\n");
		for (NProjectHeadFaceFile s : headFaceFileList) {
			builder.append(s.toString());
			builder.append("\r\n");
		}

		builder.append("opmResultList\r\n");
		for (NOpmResult s : opmResultList) {
			builder.append(s.toString());
			builder.append("\r\n");
		}

		return builder.toString();
	}

	protected void print(String msg) {
		System.out.println(String.format("%s->%s", this.getClass().getSimpleName(), msg));
	}

	/**
	 * @return the sorFileList
	 */
	public List<NProjectSorFile> getSorFileList() {
		// The field itself is returned, so callers that change it change this result.
		return sorFileList;
	}

	/**
	 * @return the headFaceFileList
	 */
	public List<NProjectHeadFaceFile> getHeadFaceFileList() {
		return headFaceFileList;
	}

	/**
	 * @return the coreNumber
	 */
	public int getCoreNumber() {
		return coreNumber;
	}

	/**
	 * @param coreNumber the coreNumber to set
	 */
	public void setCoreNumber(int coreNumber) {
		this.coreNumber = coreNumber;
	}

	/**
	 * @return the opmResultList
	 */
	public List<NOpmResult> getOpmResultList() {
		return opmResultList;
	}

	/**
	 * @return true if all result lists are empty
	 */
	public boolean isEmpty() {
		return headFaceFileList.size() == 0 && opmResultList.size() == 0 && sorFileList.size() == 0;
	}
}
