/*
 * Manages one working directory on disk. Its own info is stored as XML in a .nwd file inside the
 * directory, and each subdirectory that loads as an NProject is kept in an in-memory list. open
 * reads the .nwd file and then rebuilds the project list from the subdirectories, and save writes
 * the info back. The add, remove and save methods work on projects through that list. The list
 * stays empty after construction until open or addProject runs.
 */
package nl.calbetor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.beldelix.DateTime;
import nl.beldelix.Tools;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 工作目录，其信息保存在目录下的.nwd文件中，并管理其下的各个项目
 *
 */
public class NWorkingDirectory extends NBaseInfo {
	final String def_name = ".nwd";
	final String def_root = "NWorkingDirectory";
	final String def_project_directory_name = "project";

	/// 目录名，非路径
	private String directoryName;
	/// 目录的完整路径
	private String fullPath;
	//
	private List<NProject> projects;

	/**
	 * Any nonzero result from createDirectory aborts construction with an exception that carries
	 * the code.
	 */
	public NWorkingDirectory(String fullPath) throws Exception {
		super();
		this.setFullPath(fullPath);
		this.projects = new ArrayList<>();
		//
		int ret = NProjectFile.createDirectory(this.getFullPath(), 0);
		if (0 != ret) {
			throw createException("NWorkingDirectory->call createDirectory,ret=%d", ret);
		}
	}

	/**
	 * 打开一个工作目录
	 * @return 0:成功；其他值：失败
	 */
	public int open() {
		//	10:文件不存在
		//	11:读文件错误
		//	20:文件未找到
		//	21:IO错误
		//	22:生成文档对象错误
		//	23:解析错误
		//	24:其他错误
		//	100:工作目录不是目录

		int ret = this.readDirectoryName();
		// readDirectoryName creates a missing folder and returns 0 in every case. A missing folder
		// therefore fails later with 10, because it holds no .nwd file.
		if (0 != ret) return ret;
		//
		FileInputStream fis = null;
		String fullDirectory = String.format("%s%s%s", this.getFullPath(), File.separator, def_name);
		//
		File file = new File(fullDirectory);
		if (!file.exists()) return 10;
		//
		try {
			int len = (int) file.length();
			fis = new FileInputStream(file);
			byte[] buf = new byte[len];
			// The whole file is read in one call. A short read gives 11, and the finally block
			// still closes the stream.
			if (len != (fis.read(buf))) return 11;
			Document doc = DocumentHelper.parseText(new String(buf, "utf-8"));
			// The stored directoryName replaces the folder name set just before. loadProject's
			// result then becomes the return code, which is 100 when the path is not a directory.
			this.getAttribute(doc.getRootElement());

			// 加载项目
			ret = this.loadProject();
		}
		catch (FileNotFoundException e) {
			// FileNotFoundException is an IOException, so its catch must come first to give 20
			// rather than 21. Any other failure, including one from getAttribute or loadProject,
			// becomes 24.
			e.printStackTrace();
			ret = 20;
		}
		catch (IOException e) {
			e.printStackTrace();
			ret = 21;
		}
		catch (DocumentException e) {
			e.printStackTrace();
			ret = 22;
		}
		catch (ParseException e) {
			e.printStackTrace();
			ret = 23;
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = 24;
		}
		finally {
			// 关闭文件
			if (null != fis) {
				try {
					fis.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * 保存
	 */
	public int save() {
		int ret = readDirectoryName();
		if (0 != ret) {
			return ret;
		}
		String fullDirectory = String.format("%s%s%s", this.getFullPath(), File.separator, def_name);
		File file = new File(fullDirectory);
		if (!file.exists()) {
			file.delete();
		}
		Writer fw = null;
		try {
			// 生成xml文档
			Document doc = DocumentHelper.createDocument();
			this.setAttribute(doc.addElement(def_root));
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("utf-8");
			// FileOutputStream truncates an existing .nwd, so each save rewrites the whole
			// document.
			fw = new OutputStreamWriter(new FileOutputStream(fullDirectory), "utf-8");
			XMLWriter xmw = new XMLWriter(fw, format);
			xmw.write(doc);
			xmw.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = 20;
		}
		catch (IOException e) {
			e.printStackTrace();
			ret = 21;
		}
		finally {
			if (null != fw) {
				try {
					fw.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public void setAttribute(Element root) {
		super.setAttribute(root);
		root.addAttribute("directoryName", this.getDirectoryName());
	}

	public void getAttribute(Element root) throws Exception {
		super.getAttribute(root);
		this.setDirectoryName(root.attribute("directoryName").getText());
	}

	/**
	 *	加载工程
	 */
	private int loadProject() throws Exception {
		int ret = 0;
		File file = new File(this.getFullPath());
		// The list is cleared only after the directory check, so a 100 leaves the previous list
		// untouched. Rebuilding it from scratch keeps a reopen from duplicating projects.
		if (!file.isDirectory()) return 100;
		this.projects.clear();
		//
		String[] dirs = file.list();
		if (null != dirs && dirs.length != 0) {
			for (int i = 0; i < dirs.length; i++) {
				String fullDirectory = String.format("%s%s%s", this.getFullPath(), File.separator, dirs[i]);
				File projectDirectory = new File(fullDirectory);
				// Plain files, .nwd among them, are skipped. A subdirectory whose load(1) returns
				// nonzero is left out silently.
				if (projectDirectory.isDirectory()) {
					NProject project = new NProject(this.getFullPath(), projectDirectory.getName());
					//
					if (0 == project.load(1)) {
						this.projects.add(project);
					}
				}
			}
			//
		}
		return ret;
	}

	/**
	 * 按照指定索引获取相应的工程，并加载其文件
	 */
	public NProject getProjectFromIndex(int index) {
		// Each call runs project.load() again and ignores its result. Out-of-range indexes give
		// null, which saveProjectFromIndex turns into 99.
		if (index >= 0 && index < this.projects.size()) {
			NProject project = this.projects.get(index);
			project.load();
			return project;
		}
		return null;
	}
	public int saveProjectFromId(String id) {
		int ret = 0;
		NProject project = null;
		boolean flag = false;
		//
		for (int i = 0; i < this.projects.size(); i++) {
			project = this.projects.get(i);
			if (project.getId().equals(id)) {
				flag = true;
				break;
			}
		}
		//
		if (!flag) return 99;
		//
		ret = project.save();
		//
		return ret;
	}
	public int saveProjectFromIndex(int index) {
		int ret = 0;
		NProject project = this.getProjectFromIndex(index);
		if (null == project) return 99;
		//
		ret = project.save();
		//
		return ret;
	}

	/**
	 * 增加一个项目
	 */
	public NProject addProject(String name, String description, int category, Date date) throws Exception {
		// The name comes from the UTC time as "project" plus HHmmss, so 14:03:07 gives
		// "project140307". If that folder already exists, a numeric suffix is appended.
		String directory = this.getProjectDirectoryName();
		String fullDirectory = String.format("%s%s%s", this.getFullPath(), File.separator, directory);
		//
		NProject project = new NProject(this.getFullPath(), directory);
		project.create(name, description, category, date);
		//
		int ret = project.save();
		// The project joins the list only after a successful save, so a failed save throws and
		// leaves the list unchanged.
		if (0 != ret) {
			throw createException("addProject->call NProjectFile.save,ret=%d,path=%s", ret, fullDirectory);
		}
		//
		this.projects.add(project);
		//
		return project;
	}

	/**
	 * 删除一个项目
	 */
	public int removeProject(String id) {
		NProject project = null;
		//
		if (isNullOrEmpty(id)) return 1;
		//
		for (NProject one : this.projects) {
			if (one.getId().equals(id)) {
				project = one;
				break;
			}
		}
		//
		if (null == project) return 2;
		//
		project.remove();
		this.projects.remove(project);
		//
		return 0;
	}

	public int remove() {
		Tools.deleteFile(this.getFullPath());
		return 0;
	}

	/**
	 * 读取目录名称
	 */
	private int readDirectoryName() {
		// directoryName becomes the last path component, so a path ending in wd1 gives wd1.
		File file = new File(this.getFullPath());
		if (!file.exists()) {
			//
			file.mkdir();
		}
		//
		this.setDirectoryName(file.getName());
		//
		return 0;
	}
	private String getProjectDirectoryName() {
		/// HHmmss
		Date date = DateTime.UTCNow();
		SimpleDateFormat format = new SimpleDateFormat("HHmmss");
		String s = DateTime.toString(format, date);
		//
		String name = String.format("%s%s", def_project_directory_name, s);
		// Suffixes count up from _1 until a free name is found. If project140307 and
		// project140307_1 both exist, the result is project140307_2.
		for (int i = 1; new File(this.getFullPath(), name).exists(); i++) {
			name = String.format("%s%s_%d", def_project_directory_name, s, i);
		}
		return name;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getId());
		sb.append(" ");
		sb.append(this.getName());
		sb.append(" ");
		sb.append(this.getDescription());
		sb.append("\r\n");
		sb.append("projects");
		sb.append("\r\n");
		for (NProject one : this.projects) {
			sb.append(one.toString());
			sb.append("\r\n");
		}
		return sb.toString();
	}

	public String getDirectoryName() {
		return directoryName;
	}
	private void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}
	public String getFullPath() {
		return fullPath;
	}
	private void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}
	public List<NProject> getProjects() {
		return projects;
	}
}
