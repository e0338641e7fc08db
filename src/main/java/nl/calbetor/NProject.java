/*
 * Models one measurement project kept under a work folder: a project folder with photo, sor and
 * headFace subfolders, plus an XML file beside it with the .npro suffix that holds the project's
 * attributes and lists. The constructor fixes the paths, create() builds the folders and writes
 * the file, and load(int)/save() go through an NXmlHandler that calls back into
 * onGetAttribute/onSetAttribute to map fields to and from dom4j elements. Per-core results, photos
 * and decision conditions live in in-memory lists. The add, remove and update methods change those
 * lists, and some delete files, but none of them writes the .npro file, so callers must call
 * save() to keep changes. The mode set by load(int) decides whether the lists are read back, and
 * getProjects() builds one project per subfolder of a work path.
 */
package nl.calbetor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import nl.beldelix.DateTime;
import nl.beldelix.Guid;
import nl.beldelix.Tools;

import org.dom4j.Element;

public class NProject extends NBaseInfo implements NXmlHandler.NXmlParserHandler {

	/**
	 * Strips a trailing .npro so either the folder name or the file name can be passed. For
	 * example, ("work", "site1.npro") gives directoryName "site1" and fullPath "work" + separator
	 * + "site1". Nothing is read from disk: core count starts at 0, all three enable flags are
	 * true, the lists are empty, and mode stays -1 until load(int) succeeds.
	 */
	public NProject(String workpath, String directoryName) throws Exception {
		super();
		this.def_root = "NProject";
		this.def_photo = "photo";
		this.def_sor = "sor";		
		this.def_headFace = "headFace";		
		this.def_name = ".npro";
		if (directoryName.endsWith(this.def_name)) {
			this.setDirectoryName(directoryName.substring(0,directoryName.length()-this.def_name.length()));
		}else {
			this.setDirectoryName(directoryName);
		}
		this.workPath = workpath;
		this.setFullPath(String.format("%s%s%s", workpath,File.separator,this.getDirectoryName()));
		this.setCoreCount(0);
		this.setEnableHeadFace(true);
		this.setEnableOPM(true);
		this.setEnableOTDR(true);
		this.setDirection(0);
		this.conditionList = new ArrayList<NDecisionCondition>();
		this.projectResultList = new ArrayList<NProjectResult>();
		this.photoList = new ArrayList<NProjectPhotoFile>();
		this.mode = -1;
		this.xmlHandler = new NXmlHandler(this.def_root,this);
	}		
	//=============================================================================================
	@Override
	public void onSetAttribute(Element element) throws Exception {
		// Bridges the handler's write callback to setAttribute, which copies this object's fields
		// into the element.
		this.setAttribute(element);		
	}

	@Override
	public void onGetAttribute(Element element) throws Exception {
		// Bridges the handler's read callback to getAttribute, which copies the element into
		// fields and, in mode 0, rebuilds the lists.
		this.getAttribute(element);	
	}
	/**
	 * Checks only the project folder, not the .npro file beside it.
	 */
	public boolean exists(){
		File file=new File(this.getFullPath());
		return file.exists();
	}
	/**
	 * Builds the folders first and saves only if all four exist or were made. A folder failure
	 * throws with createPath's code (1 project folder, 2 photo, 3 sor, 4 headFace) and leaves name
	 * and the other fields unset. A save failure throws after the folders already exist.
	 */
	public void create(String name,String description,int coreCount,Date createTime) throws Exception {
		int ret;
		ret = this.createPath(true);
		if (ret != 0) {
			throw createException(ret, "create->call createPath,ret=%d,path=%s",ret,this.getFullPath());
		}
		this.setName(name);
		this.setDescription(description);
		this.setCoreCount(coreCount);		
		this.setCreateTime(createTime);
		ret = this.save();
		if (ret!=0) {
			throw createException("create->call save,ret=%d,path=%s",ret,this.getFullPath());
		}
	}	
	/**
	 * Runs the same folder checks as create but with mode 0 for the project folder too; returns
	 * createPath's code, which is 0 when all four succeed.
	 */
	public int checkDirectory(){
		return this.createPath(false);
	}
	/**
	 * Skips reading only when a full mode-0 load already succeeded. Any other state, including a
	 * failed load that reset mode to -1 or an earlier load with another mode, triggers load(0).
	 */
	public int load() {	
		if(this.mode == 0){
			return 0;
		}else{
			return this.load(0);
		}
	}
	public int load(int mode) {			
		// Mode is stored before reading because getAttribute, called back from inside
		// xmlHandler.load, checks it to decide whether to rebuild the lists.
		this.mode = mode;
		// The file sits next to the project folder, not inside it: work/site1 pairs with
		// work/site1.npro.
		String file = String.format("%s%s%s%s", this.getWorkPath(),File.separator,this.directoryName,this.def_name);
		int ret = this.xmlHandler.load(file);
		// Resets mode so that load() retries instead of treating a failed read as loaded.
		if (ret != 0) {
			this.mode = -1;
		}
		return ret;
	}
	public int save(){
		// Same path as load(int). After a load with a mode other than 0 the lists were not read,
		// so a save writes them as they stand in memory.
		String file = String.format("%s%s%s%s", this.getWorkPath(),File.separator,this.directoryName,this.def_name);
		return this.xmlHandler.save(file);
	}
	private int createPath(boolean create){
		// The project folder uses mode 2 only when create is true; the subfolders always use mode
		// 0. The return codes 1 to 4 say which folder failed, in the order tried.
		if(NProjectFile.createDirectory(this.getFullPath(), create ? 2 : 0) != 0){
			return 1;
		}
		if (NProjectFile.createDirectory(this.getPhotoPath(), 0) != 0) {
			return 2;
		}
		if (NProjectFile.createDirectory(this.getResultSorPath(0), 0) != 0) {
			return 3;
		}
		if (NProjectFile.createDirectory(this.getResultHeadFacePath(0), 0) != 0) {
			return 4;
		}
		return 0;
	}
	//=============================================================================================
	public String getPhotoPath() {
		return String.format("%s%s%s",this.getFullPath(),File.separator,this.def_photo);
	}
	public String getPhotoPath(NProjectFile photoFile){
		return String.format("%s%s%s",this.getPhotoPath(),File.separator,photoFile.getFileName());
	} 
	public String getResultSorPath(int coreNumber) {
		// coreNumber does not enter the path, so the sor files of every core sit in the same
		// folder.
		return String.format("%s%s%s",this.getFullPath(),File.separator,this.def_sor);
	}
	public String getResultSorPath(int coreNumber,NProjectFile sorFile){
		return String.format("%s%s%s",this.getResultSorPath(coreNumber),File.separator,sorFile.getFileName());
	}

	public String getResultHeadFacePath(int coreNumber) {
		// As with sor files, coreNumber is ignored and all cores share one headFace folder.
		return String.format("%s%s%s",this.getFullPath(),File.separator,this.def_headFace);
	}
	public String getResultHeadFacePath(int coreNumber,NProjectFile file) {
		return String.format("%s%s%s",this.getResultHeadFacePath(coreNumber),File.separator,file.getFileName());
	}
	//------------------------------------------------------
	public String generateSorFileName(int coreNumber, int headType) throws Exception{
		// Resolves or creates the core's result entry and lets it build the name; a core outside
		// 1..coreCount throws from getProjectResult.
		NProjectResult result = this.getProjectResult(coreNumber);
		if (result == null) {
			result = this.addProjectResult(coreNumber);
			if (result == null) {
				throw createException("generateSorFileName->coreNumber not found,auto create fail,%d", coreNumber);
			}
		}
		return result.generateSorFileName(this, headType);
	}
	//=============================================================================================
	//load and save
	@Override
	public void setAttribute(Element el) {
		// Base fields are written first, then this class's scalars, then three container elements.
		// The containers are added even when empty, so a saved file always has conditionList,
		// projectResultList and photoList children.
		super.setAttribute(el);		
		setString(el, "directoryName", this.getDirectoryName());
		setInt(el, "coreCount", this.getCoreCount());
		setString(el, "projectId", this.getProjectId());
		setString(el, "projectType", this.getProjectType());
		setBoolean(el, "enableOTDR", this.isEnableOTDR());
		setBoolean(el, "enableHeadFace", this.isEnableHeadFace());
		setBoolean(el, "enableOPM", this.isEnableOPM());
		setString(el, "fiberCode", this.getFiberCode());
		setString(el, "fiberLabel", this.getFiberLabel());
		setString(el, "fiberId", this.getFiberId());
		setInt(el, "fiberType", this.getFiberType());
		setString(el, "fiberLocalA", this.getFiberLocalA());
		setString(el, "fiberLocalB", this.getFiberLocalB());
		setInt(el, "direction", this.getDirection());
		setString(el, "companyName", this.getCompanyName());
		setString(el, "operator", this.getOperator());
		Element elementListDecisionCondition = el.addElement("conditionList");
		if ((this.conditionList!=null)&&(this.conditionList.size()!=0)) {
			for (NDecisionCondition decisionCondition : this.conditionList) {
				Element elementDecisionCondition = elementListDecisionCondition.addElement("NDecisionCondition");
				decisionCondition.setAttribute(elementDecisionCondition);
			}
		}
		Element elementListProjectResult = el.addElement("projectResultList");
		if ((this.projectResultList!=null)&&(this.projectResultList.size()!=0)) {
			for (NProjectResult projectResult : this.projectResultList) {
				Element elementProjectResult = elementListProjectResult.addElement("NProjectResult");
				projectResult.setAttribute(elementProjectResult);
			}
		}
		Element elementListNProjectPhotoFile = el.addElement("photoList");
		if ((this.photoList!=null)&&(photoList.size()!=0)) {
			for (NProjectPhotoFile photoFile : this.photoList) {
				Element elementNProjectPhotoFile = elementListNProjectPhotoFile.addElement("NProjectPhotoFile");
				photoFile.setAttribute(elementNProjectPhotoFile);
			}
		}
	}
	@Override
	public void getAttribute(Element el) throws Exception{
		// Each scalar falls back to a default when absent: empty strings, 0 for numbers, true for
		// the enable flags. directoryName replaces the constructor's value, while fullPath keeps
		// the value the constructor built.
		super.getAttribute(el);
		this.setDirectoryName( getString(el, "directoryName", "")  );
		this.setCoreCount( getInt(el, "coreCount", 0) );
		this.setProjectId( getString(el, "projectId", ""));
		this.setProjectType( getString(el, "projectType", ""));
		this.setEnableOTDR( getBoolean(el, "enableOTDR", true));
		this.setEnableHeadFace( getBoolean(el, "enableHeadFace", true));
		this.setEnableOPM( getBoolean(el, "enableOPM", true));
		this.setFiberCode( getString(el, "fiberCode", ""));
		this.setFiberLabel( getString(el, "fiberLabel", ""));
		this.setFiberId( getString(el, "fiberId", ""));
		this.setFiberType( getInt(el, "fiberType", 0));
		this.setFiberLocalA( getString(el, "fiberLocalA", ""));
		this.setFiberLocalB( getString(el, "fiberLocalB", ""));
		this.setDirection( getInt(el, "direction", 0));
		this.setCompanyName( getString(el, "companyName", ""));
		this.setOperator( getString(el, "operator", ""));
		// Only a mode-0 load rebuilds the lists. Other modes read the scalars and leave whatever
		// lists are already in memory.
		if (this.mode==0) {
			this.conditionList.clear();
			this.projectResultList.clear();
			this.photoList.clear();
			NProjectFileComparator comparator = new NProjectFileComparator(NProjectFileComparator.SortColumnName.createTime);
			// Children are matched by element name, so unknown children are ignored and the order
			// of the containers in the file does not matter. Each container's own children are
			// parsed without checking their names.
			for (Iterator<?> it = el.elementIterator(); it.hasNext();) {
				Element element = (Element) it.next();
				if (element.getName().equals("projectResultList")) {
					for (Iterator<?> it2 = element.elementIterator(); it2.hasNext();) {
						NProjectResult projectResult = new NProjectResult();
						projectResult.getAttribute((Element) it2.next());
						this.projectResultList.add(projectResult);
					}
					continue;
				} 				
				if (element.getName().equals("photoList")) {
					for (Iterator<?> it2 = element.elementIterator(); it2.hasNext();) {
						NProjectPhotoFile photo = new NProjectPhotoFile();
						photo.getAttribute((Element) it2.next());
						this.photoList.add(photo);
					}
					continue;
				} 
				if(element.getName().equals("conditionList")){
					for (Iterator<?> it2 = element.elementIterator(); it2.hasNext();) {
						NDecisionCondition condition = new NDecisionCondition();
						condition.getAttribute((Element) it2.next());
						this.conditionList.add(condition);
					}
				}
			}						
			// Photos are sorted by creation time after reading, and then entries whose files are
			// gone are dropped. The pruning changes only memory until the next save.
			Collections.sort(this.photoList, comparator);
			this.checkFile(-1,0);
		}
	}
	/**
	 * Type -1 checks photos and results, 0 only photos, 1 only results. Returns the number of
	 * photo entries removed plus the counts each result's checkFile reports. Math.min(0, start)
	 * turns any non-negative start into 0, so every recursive call rescans the photo list from the
	 * beginning.
	 */
	private int checkFile(int type,int start) {
		int ret = 0;
		start = Math.min(0, start);
		if ((type == -1) || (type == 0)) {
			for (int i = start; i < this.photoList.size(); i++) {
				NProjectPhotoFile photo = this.photoList.get(i);
				String file = this.getPhotoPath(photo);
				if (!photo.exists(file)){
					// Example with photos [a missing, b, c missing]: a is removed, the recursive
					// pass removes c, and its own recursion finds nothing. That gives 1 + 1 = 2,
					// and the outer loop then ends because the list has shrunk to one entry.
					this.photoList.remove(i);
					ret++;
					ret+=this.checkFile(0, i);
				}
			}
		}
		if((type == -1)||(type ==1)){
			for (int i = start; i < this.projectResultList.size(); i++) {
				NProjectResult projectResult = this.projectResultList.get(i);
				ret+=projectResult.checkFile(this,-1,0);
			}
		}
		return ret;
	}
	//=============================================================================================
	private NProjectResult addProjectResult(int coreNumber) throws NProjectException {
		// Accepts core numbers 1 to coreCount inclusive; 0, negatives and anything above the count
		// throw.
		if ((coreNumber <= 0) || (coreNumber > this.getCoreCount())) {
			throw createException("addProjectResult->%d<=0 || %d>%d",coreNumber,coreNumber,this.getCoreCount());
		}
		// Returns the existing entry, so this method never gives a core a second result.
		for(NProjectResult projectResult: this.projectResultList){
			if (projectResult.getCoreNumber() == coreNumber) {
				return projectResult;
			}
		}
		int ret;
		NProjectResult projectResult = new NProjectResult();
		projectResult.setCoreNumber(coreNumber);
		// Both folders are created with mode 0 before the entry is added, so a folder failure
		// throws and leaves the list unchanged. Because the paths ignore coreNumber, these are the
		// shared sor and headFace folders.
		ret = NProjectFile.createDirectory(this.getResultSorPath(coreNumber),0);
		if (ret != 0) {
			throw createException("addProjectResult->1,call createDirectory fail,ret=%d,path=%s",ret,this.getResultSorPath(coreNumber));
		}
		ret = NProjectFile.createDirectory(this.getResultHeadFacePath(coreNumber),0);
		if (ret != 0) {
			throw createException("addProjectResult->2,call createDirectory fail,ret=%d,path=%s",ret,this.getResultHeadFacePath(coreNumber));
		}
		this.projectResultList.add(projectResult);
		return projectResult;
	}
	public NProjectResult getProjectResult(int coreNumber) throws NProjectException {
		// Either returns the result for an in-range core, creating one on first access, or throws.
		// The lookup by core number is a linear scan of the list.
		if ((coreNumber <= 0) || (coreNumber > this.getCoreCount())) {
			throw createException("getProjectResult->%d<=0 || %d>%d",coreNumber,coreNumber,this.getCoreCount());
		}
		for(NProjectResult projectResult: this.projectResultList){
			if (projectResult.getCoreNumber() == coreNumber) {
				return projectResult;
			}
		}
		return this.addProjectResult(coreNumber);
	}
	/**
	 * Counts the sor entries held in memory across all cores; it does not look at the sor folder.
	 */
	public int getAllProjectSorFileCount() {
		int count=0;
		for(NProjectResult result: this.projectResultList){
			count+=result.getSorFileList().size();
		}
		return count;
	}
	public int removeProjectResult(int coreNumber) throws NProjectException {
		// A core without an entry gets one from getProjectResult before it is deleted.
		NProjectResult projectResult = this.getProjectResult(coreNumber);
		if (projectResult == null) {
			return 1;
		}
		// When the result's own delete reports failure, the entry stays in the list and 10 is
		// returned; 0 means it was removed.
		if (projectResult.delete(this) != 0) {
			return 10;
		}
		this.projectResultList.remove(projectResult);
		return 0;
	}
	
	public int getCurrentMaxCoreNumber() {
		// Highest core number among results that are not empty, or 0 when all are empty or there
		// are none. Empty results are skipped, so they never block shrinking the core count.
		int maxCoreNumber = 0;
		for (int i = 0; i < this.projectResultList.size(); i++) {
			NProjectResult projectResult = this.projectResultList.get(i);
			if (projectResult.isEmpty() == true) {
				continue;
			}
			maxCoreNumber = Math.max(maxCoreNumber,projectResult.getCoreNumber());
		}
		return maxCoreNumber;
	}
	/**
	 * Returns 1 for a non-positive count, or for a shrink that would cut off a non-empty result,
	 * and 0 otherwise. Example: with coreCount 12, a non-empty result on core 3 and an empty one
	 * on core 10, updateCoreCount(8) succeeds and drops the core-10 entry. updateCoreCount(2)
	 * returns 1 because 3 > 2.
	 */
	public int updateCoreCount(int newCoreCount) {
		if (newCoreCount <= 0) {			
			return 1;
		}
		if (newCoreCount == this.getCoreCount()) {
			return 0;
		}
		if (newCoreCount > this.getCoreCount() ) {
			this.setCoreCount(newCoreCount);			
		}else {
			if (this.getCurrentMaxCoreNumber() > newCoreCount){
				return 1;
			}
			this.setCoreCount(newCoreCount);			
		}
		// Runs after both growing and shrinking. It removes only entries whose core number exceeds
		// the new count; after a successful shrink those are empty ones.
		this.resetProjectResultList(0);
		return 0;
	}	
	/**
	 * On the first entry beyond coreCount it removes that entry and recurses from the same index,
	 * which now holds the next entry, then breaks out. The loop therefore never continues over a
	 * shifted list, and the recursion depth equals the number of removals. Always returns 0.
	 */
	private int resetProjectResultList(int start) {
		for (int i = start; i < this.projectResultList.size(); i++) {
			NProjectResult result = this.projectResultList.get(i);
			if (result.getCoreNumber() > this.coreCount) {				
				this.projectResultList.remove(i);				
				this.resetProjectResultList(i);
				break;
			}
		}
		return 0;
	}
	//=============================================================================================	
	
	public NDecisionCondition getDecisionCondition(int waveLength){
		// Linear search by wavelength; returns the first match, or null when none matches.
		for (int i = 0; i < this.conditionList.size(); i++) {
			if (this.conditionList.get(i).getWaveLength() == waveLength) {
				return this.conditionList.get(i);
			}
		}
		return null;
	}
	public void addDecisionCondition(NDecisionCondition decisionCondition){
		if (decisionCondition == null) {
			return;
		}
		// Removing any condition with the same wavelength first keeps at most one condition per
		// wavelength; the new one goes to the end of the list.
		this.removeDecisionCondition(decisionCondition.getWaveLength());
		this.conditionList.add(decisionCondition);
	}
	public int removeDecisionCondition(int waveLength){
		// Returns 99 when no condition has that wavelength and 0 after removing it.
		NDecisionCondition decisionCondition = this.getDecisionCondition(waveLength);
		if (decisionCondition != null) {
			this.conditionList.remove(decisionCondition);
			return 0;
		}
		return 99;
	}
	//=============================================================================================	
	public int addProjectResultSor(int coreNumber, NProjectSorFile sorFile) throws Exception {
		boolean ret;
		// Registers a sor file that must already be in the shared sor folder; returns 2 when
		// fileExists is false for its path.
		NProjectResult projectResult = this.getProjectResult(coreNumber);
		if (projectResult == null) {
			projectResult = this.addProjectResult(coreNumber);
			if (projectResult == null) {
				return 1;
			}
		}
		ret = this.fileExists( this.getResultSorPath(coreNumber, sorFile) );
		if (ret == false) {
			return 2;
		}
		// A fresh id replaces any id the object already had, such as the one createProjectSorFile
		// assigned, so ids read before this call no longer match.
		sorFile.setId(Guid.newGuid());
		sorFile.setLastUpdateTime(DateTime.UTCNow());
		sorFile.setFileType(NProjectFileType.Sor.value());
		projectResult.getSorFileList().add(sorFile);
		return 0;
	}
	//=============================================================================================
	public int addProjectResultOpm(int coreNumber, NOpmResult opmResult) throws Exception {
		// Unlike the sor and head-face adders there is no file check here; the OPM result just
		// gets a new id and is appended.
		NProjectResult projectResult = this.getProjectResult(coreNumber);
		if (projectResult == null) {
			projectResult = this.addProjectResult(coreNumber);
			if (projectResult == null) {
				return 1;
			}
		}
		opmResult.setId(Guid.newGuid());
		projectResult.getOpmResultList().add(opmResult);
		return 0;
	}
	public int addSorAssociationHeadFace(int coreNumber, String sorFileId, String headFaceId) throws Exception {
		NProjectResult projectResult = this.getProjectResult(coreNumber);
		if (projectResult == null) {
			projectResult = this.addProjectResult(coreNumber);
			if (projectResult == null) {
				return 1;
			}
		}
		// Both ids are looked up only within this core's result, so a sor file and a head face
		// from different cores cannot be linked. 2 means no such sor file and 3 means no such head
		// face.
		NProjectSorFile sorFile = projectResult.getProjectSorFile(sorFileId);
		if (sorFile == null) {
			return 2;
		}
		NProjectHeadFaceFile headFaceFile = projectResult.getProjectHeadFaceFile(headFaceId);
		if (headFaceFile == null) {
			return 3;
		}
		// A return of 2 from addHeadFaceId counts as success, like 0; any other non-zero value
		// becomes 99.
		int ret = sorFile.addHeadFaceId(headFaceId);
		if ((ret != 0)&&(ret != 2)) {
			return 99;
		}
		return 0;
	}
	public int removeSorAssociationHeadFace(int coreNumber, String sorFileId, String headFaceId) throws Exception {
		NProjectResult projectResult = this.getProjectResult(coreNumber);
		if (projectResult == null) {
			projectResult = this.addProjectResult(coreNumber);
			if (projectResult == null) {
				return 1;
			}
		}
		NProjectSorFile sorFile = projectResult.getProjectSorFile(sorFileId);
		if (sorFile == null) {
			return 2;
		}		
		// The head-face id is not looked up in the result's list first; any non-zero return from
		// removeHeadFaceId becomes 4.
		int ret = sorFile.removeHeadFaceId(headFaceId);
		if (ret != 0) {
			return 4;
		}
		return 0;
	}
	public int addSorAssociationOpm(int coreNumber, String sorFileId, String opmId) throws Exception {
		NProjectResult projectResult = this.getProjectResult(coreNumber);
		if (projectResult == null) {
			projectResult = this.addProjectResult(coreNumber);
			if (projectResult == null) {
				return 1;
			}
		}
		NProjectSorFile sorFile = projectResult.getProjectSorFile(sorFileId);
		if (sorFile == null) {
			return 2;
		}
		// Returns 3 when the OPM id is not in this core's OPM list.
		NOpmResult opmResult = projectResult.getOpmResult(opmId);
		if (opmResult == null) {
			return 3;
		}
		int ret;
		// As with head faces, 0 and 2 from addOpmId both count as success, and other values become
		// 99.
		ret = sorFile.addOpmId(opmId);
		if ((ret != 0)&&(ret != 2)) {
			return 99;
		}
		return 0;
	}
	public int removeSorAssociationOpm(int coreNumber, String sorFileId, String opmId) throws Exception {
		NProjectResult projectResult = this.getProjectResult(coreNumber);
		if (projectResult == null) {
			projectResult = this.addProjectResult(coreNumber);
			if (projectResult == null) {
				return 1;
			}
		}
		NProjectSorFile sorFile = projectResult.getProjectSorFile(sorFileId);
		if (sorFile == null) {
			return 2;
		}		
		// The OPM id is not looked up first; any non-zero return from removeOpmId becomes 4.
		int ret = sorFile.removeOpmId(opmId);	
		if (ret != 0) {
			return 4;
		}
		return 0;
	}
	public int removeProjectResultSor(int coreNumber, String sorFileId) throws NProjectException {
		// Rejects a null or empty id with 1 before touching the core; otherwise returns
		// deleteSorFile's own code unchanged.
		if (isNullOrEmpty(sorFileId)) {
			return 1;		
		}		
		NProjectResult projectResult = this.getProjectResult(coreNumber);
		if (projectResult == null) {
			return 2;
		}
		return projectResult.deleteSorFile(this,sorFileId);		
	}
	public int removeProjectResultOpm(int coreNumber, String opmId) throws NProjectException {
		// Same pattern as the sor remover: 1 for a null or empty id, otherwise deleteOpmResult's
		// code.
		if (isNullOrEmpty(opmId)) {
			return 1;
		}		
		NProjectResult projectResult = this.getProjectResult(coreNumber);
		if (projectResult == null) {
			return 2;
		}
		return projectResult.deleteOpmResult(this, opmId);		
	}
	//=============================================================================================
	public int addProjectResultHeadFace(int coreNumber, NProjectHeadFaceFile headFaceFile) throws NProjectException {
		// Returns 1 for a null object and 3 when the file is missing from the shared headFace
		// folder. On success it sets a new id, the update time and the HeadFace file type before
		// appending.
		if (headFaceFile == null) {
			return 1;
		}		
		NProjectResult projectResult = this.getProjectResult(coreNumber);
		if (projectResult == null) {
			return 2;
		}
		boolean ret = this.fileExists( this.getResultHeadFacePath(coreNumber, headFaceFile) );
		if (ret == false) {
			return 3;
		}
		headFaceFile.setId(Guid.newGuid());
		headFaceFile.setLastUpdateTime(DateTime.UTCNow());
		headFaceFile.setFileType(NProjectFileType.HeadFace.value());
		projectResult.getHeadFaceFileList().add(headFaceFile);
		return 0;
	}
	public int removeProjectResultHeadFace(int coreNumber, String headFaceId) throws NProjectException {
		// Here an empty id returns 10 and a missing result returns 1, the reverse of the codes the
		// sor and OPM removers use.
		if (isNullOrEmpty(headFaceId)) {
			return 10;
		}		
		NProjectResult projectResult = this.getProjectResult(coreNumber);
		if (projectResult == null) {
			return 1;
		}
		return projectResult.deleteHeadFaceFile(this, headFaceId);
	}
	//=============================================================================================
	public int addProjectPhoto(NProjectPhotoFile photo){
		// The photo must already be copied into the photo folder. It is appended at the end, so
		// the list is sorted by creation time only after a full load.
		if (photo == null) {
			return 1;
		}
		boolean ret = this.fileExists( this.getPhotoPath(photo) );
		if (ret == false) {
			return 2;
		}
		photo.setId(Guid.newGuid());
		photo.setLastUpdateTime(DateTime.UTCNow());
		photo.setFileType(NProjectFileType.Photo.value());
		this.getPhotoList().add(photo);
		return 0;		
	}
	public int removeProjectPhoto(String id){
		// An empty id and an unknown id both return 1.
		if (isNullOrEmpty(id)) {
			return 1;
		}
		NProjectFile fileObject = null;
		for (NProjectFile file: this.photoList) {
			if (file.getId().equals(id)) {
				fileObject = file;
				break;
			}
		}
		if (fileObject == null) {
			return 1;
		}
		// The file on disk is deleted before the entry leaves the list; the .npro file is not
		// rewritten.
		Tools.deleteFile(this.getPhotoPath(fileObject));
		this.photoList.remove(fileObject);
		return 0;
	}
	//=============================================================================================
	public int remove() {		
		// Deletes the project folder and the .npro file beside it, and returns 0 without checking
		// either delete.
		Tools.deleteFile(this.getFullPath());
		Tools.deleteFile(String.format("%s%s%s%s", this.getWorkPath(),File.separator,this.directoryName,this.def_name));
		return 0;
	}	

	public NProjectSorFile createProjectSorFile(String name, String description, File file){
		// Fills metadata from the given file: its name, its length, and its last-modified time as
		// the creation time. The file type is left unset until addProjectResultSor sets it.
		NProjectSorFile sorFile = new NProjectSorFile();
		sorFile.setId(Guid.newGuid());
		sorFile.setName(name);
		sorFile.setFileName(file.getName());
		sorFile.setLength(file.length());
		sorFile.setDescription(description);
		sorFile.setCreateTime(DateTime.getDate(file.lastModified()));
		sorFile.setLastUpdateTime(DateTime.UTCNow());
		return sorFile;
	}
	public NOpmResult createNOpmResult(String name, String description, double value){
		// The creation time is the current UTC time, since there is no file to take it from.
		NOpmResult result = new NOpmResult();
		result.setId(Guid.newGuid());
		result.setName(name);
		result.setDescription(description);
		result.setCreateTime(DateTime.UTCNow());
		result.setValue(value);
		return result;
	}
	public NProjectHeadFaceFile createProjectHeadFaceFile(String name, String description, File file){
		// Same fields as createProjectSorFile; addProjectResultHeadFace later replaces the id and
		// sets the HeadFace type.
		NProjectHeadFaceFile faceFile = new NProjectHeadFaceFile();
		faceFile.setId(Guid.newGuid());
		faceFile.setName(name);
		faceFile.setFileName(file.getName());
		faceFile.setLength(file.length());
		faceFile.setDescription(description);
		faceFile.setCreateTime(DateTime.getDate(file.lastModified()));
		faceFile.setLastUpdateTime(DateTime.UTCNow());
		return faceFile;
	}
	public NProjectPhotoFile createProjectPhotoFile(String name, String description, File file){
		// Same fields again; addProjectPhoto later replaces the id and sets the Photo type.
		NProjectPhotoFile photoFile = new NProjectPhotoFile();
		photoFile.setId(Guid.newGuid());
		photoFile.setName(name);
		photoFile.setFileName(file.getName());
		photoFile.setLength(file.length());
		photoFile.setDescription(description);
		photoFile.setCreateTime(DateTime.getDate(file.lastModified()));
		photoFile.setLastUpdateTime(DateTime.UTCNow());
		return photoFile;
	}
	
	private boolean fileExists(String path){
		// True only when createDirectory in mode 1 returns 1; callers treat false as the file not
		// being in place.
		return NProjectFile.createDirectory(path, 1)==1;
	}
	
	public static List<NProject> getProjects(String workPath, int mode) throws Exception {
		// Returns null when workPath is not a folder and an empty list when the folder has no
		// entries.
		File workDir = new File(workPath);
		if (workDir.isDirectory() == false) {
			return null;
		}
		List<NProject> projectList = new ArrayList<NProject>();
		NProject project;
		File directory;		
		String path;		
		int ret;
		String[] array = workDir.list();
		if ((array == null)||(array.length==0)) {
			return projectList;
		}
		for (int i = 0; i < array.length; i++) {
			// Only subfolders count. Each is loaded from the .npro file of the same name beside
			// it, so folder A reads work/A.npro. The .npro files themselves are skipped because
			// they are not folders.
			path = String.format("%s%s%s", workPath,File.separator,array[i]);
			directory = new File(path);
			if (!directory.isDirectory()) {
				continue;
			}	
			project = new NProject(workPath,directory.getName());
			// Projects whose load returns non-zero are left out without notice. The mode is passed
			// through, so 0 yields projects with their lists read.
			ret = project.load(mode);
			if (ret == 0) {
				projectList.add(project);
			}
		}
		return projectList;
	}
	/**
	 * Writes one line of space-separated scalars (id, name, description, folder, core count,
	 * project id, type, creation time), then each list under its own heading, with CRLF line ends.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getId());
		builder.append(" ");
		builder.append(getName());
		builder.append(" ");
		builder.append(getDescription());
		builder.append(" ");
		builder.append(getDirectoryName());
		builder.append(" ");
		builder.append(this.getCoreCount());
		builder.append(" ");
		builder.append(this.getProjectId());
		builder.append(" ");
		builder.append(this.getProjectType());
		builder.append(" ");
		// A null creation time prints as empty.
		builder.append(this.getCreateTime()==null ? "" : DateTime.toString(null, this.getCreateTime()));
		builder.append("\r\n");
		builder.append("projectResultList\r\n");
		for(NProjectResult result : this.projectResultList){
			builder.append(result.toString());
			builder.append("\r\n");
		}
		builder.append("\r\n");
		builder.append("photoList\r\n");
		for (NProjectFile file : this.photoList){
			builder.append(file.toString());
			builder.append("\r\n");
		}
		builder.append("\r\n");
		builder.append("conditionList\r\n");
		for (NDecisionCondition con : this.conditionList){
			builder.append(con.toString());
			builder.append("\r\n");
		}
		return builder.toString();
	}
	public String getDirectoryName() {
		return directoryName;
	}
	/**
	 * Private, so the folder name changes only in the constructor and when a load reads it back.
	 */
	private void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}
	public String getFullPath() {
		return fullPath;
	}
	public String getWorkPath() {
		return workPath;
	}
	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}
	public int getCoreCount() {
		return coreCount;
	}
	/**
	 * Private, so the count changes only through the constructor, create, loading or
	 * updateCoreCount, which checks that no non-empty result falls outside it.
	 */
	private void setCoreCount(int coreCount) {
		this.coreCount = coreCount;
	}
	/**
	 * Returns the list itself, not a copy; callers that change it bypass the range and duplicate
	 * checks in addProjectResult.
	 */
	public List<NProjectResult> getProjectResultList() {
		return projectResultList;
	}
	/**
	 * Returns the live list, so additions made through it skip the file check in addProjectPhoto.
	 */
	public List<NProjectPhotoFile> getPhotoList() {
		return photoList;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getProjectType() {
		return projectType;
	}
	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}
	public boolean isEnableOTDR() {
		return enableOTDR;
	}
	public void setEnableOTDR(boolean enableOTDR) {
		this.enableOTDR = enableOTDR;
	}
	public boolean isEnableHeadFace() {
		return enableHeadFace;
	}
	public void setEnableHeadFace(boolean enableHeadFace) {
		this.enableHeadFace = enableHeadFace;
	}
	public boolean isEnableOPM() {
		return enableOPM;
	}
	public void setEnableOPM(boolean enableOPM) {
		this.enableOPM = enableOPM;
	}
	/**
	 * Live list; adding to it directly skips the one-per-wavelength rule of addDecisionCondition.
	 */
	public List<NDecisionCondition> getDecisionConditionList() {
		return conditionList;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public String getFiberCode() {
		return fiberCode;
	}
	public void setFiberCode(String fiberCode) {
		this.fiberCode = fiberCode;
	}
	public String getFiberLabel() {
		return fiberLabel;
	}
	public void setFiberLabel(String fiberLabel) {
		this.fiberLabel = fiberLabel;
	}
	public String getFiberId() {
		return fiberId;
	}
	public void setFiberId(String fiberId) {
		this.fiberId = fiberId;
	}
	public int getFiberType() {
		return fiberType;
	}
	public void setFiberType(int fiberType) {
		this.fiberType = fiberType;
	}
	public String getFiberLocalA() {
		return fiberLocalA;
	}
	public void setFiberLocalA(String fiberLocalA) {
		this.fiberLocalA = fiberLocalA;
	}
	public String getFiberLocalB() {
		return fiberLocalB;
	}
	public void setFiberLocalB(String fiberLocalB) {
		this.fiberLocalB = fiberLocalB;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	//=============================================================================================
	final String def_root;
	/**
	 * Subfolder names under fullPath for photos, sor files and head-face files.
	 */
	final String def_photo;
	final String def_sor;	
	final String def_headFace;	
	/**
	 * Project folder, built in the constructor from workPath, the separator and directoryName.
	 */
	private String fullPath;
	/**
	 * Suffix stripped from the constructor's name and appended to build the XML file path.
	 */
	final String def_name;
	private String workPath;
	private String directoryName; 
	/**
	 * Upper bound for core numbers; results are keyed from 1 to coreCount.
	 */
	private int coreCount;
	private String projectId;
	private String projectType;
	private boolean enableOTDR;
	private boolean enableHeadFace;
	private boolean enableOPM;	
	private int direction;
	private String fiberCode;
	private String fiberLabel;
	private String fiberId;
	private int fiberType;
	private String fiberLocalA;
	private String fiberLocalB;
	private String operator;
	private String companyName;
	/**
	 * These three lists are filled from XML only by a mode-0 load and are written out by every
	 * save.
	 */
	private List<NDecisionCondition> conditionList;
	private List<NProjectResult> projectResultList;
	private List<NProjectPhotoFile> photoList;
	/**
	 * -1 before a successful load or after a failed one; otherwise the mode of the last successful
	 * load(int), where only 0 reads the lists.
	 */
	private int mode;
	/**
	 * Created in the constructor with root name NProject and this object as its callback target.
	 */
	private NXmlHandler xmlHandler;
}
