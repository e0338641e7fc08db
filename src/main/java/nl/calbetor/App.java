/*
 * Runs a manual end-to-end test of the project model. main calls only testProject, which either
 * loads an existing project in a working directory or creates one. It then fills ports 1 and 2
 * with sor, end-face and OPM entries, links them, and adds photos and two decision conditions. It
 * saves, updates the core count and saves again, then reopens the project into a second instance
 * and prints it. Every step runs inside one try block, so the first exception ends the run and its
 * stack trace is printed.
 */
package nl.calbetor;

import java.io.File;
import java.util.Date;

import nl.beldelix.DateTime;
import nl.beldelix.Guid;

public class App 
{
    public static void main( String[] args )
    {
    	testProject();
    }
    
    private static void testProject() {
    	File sor = new File("d:\\16-160.sor");
    	File headFacePng = new File("D:\\demo\\tmp\\事件列表\\端面1.jpg");
    	File photoPng = new File("D:\\demo\\tmp\\demo\\login-bk.jpg");
    	try {
    		// Turns the image's last-modified milliseconds into a Date and prints it through the
    		// same DateTime formatter that NBaseInfo uses for stored dates.
    		Date now = DateTime.getDate(headFacePng.lastModified());
    		System.out.println(DateTime.toString(null,now));
    		NProject project = new NProject("D:\\demo\\tmp\\testWorkDirectory","我的项目");
    		// Either branch leaves the same project instance ready, so all later calls run whether
    		// the project was loaded or newly created.
    		if(project.exists()) {
    			System.out.println("load project");
    			project.load();
    			project.checkDirectory();
    		}else {
    			System.out.println("create project");
                project.create("测试项目","测试项目123",144,DateTime.UTCNow());
    		}
    		
    		project.setProjectId("abc");
    		project.setProjectType("type");
    		
    		// 1号端口
            NProjectSorFile sorFile = project.createProjectSorFile(project.generateSorFileName(1, 1310),"1口10km",sor);
            sorFile.setCustomName(new String[] {"自定义标题1","自定义标题2"});
    		sorFile.setCustomValue(new String[] {"自定义1","自定义2"});
    		project.addProjectResultSor(1, sorFile);
    		// sorFile is reassigned here, so the two association calls below use the id of this
    		// second port-1 entry, not the first.
    		sorFile = project.createProjectSorFile(project.generateSorFileName(1, 1310),"1口20km",sor);
    		project.addProjectResultSor(1, sorFile);
    		NProjectHeadFaceFile headFaceFile = project.createProjectHeadFaceFile("1310_20km_headface", "1口端面", headFacePng);
    		project.addProjectResultHeadFace(1, headFaceFile);
    		// The OPM result is created and added to port 1 before its id is used in
    		// addSorAssociationOpm, so the link refers to a result the project already holds.
    		NOpmResult opmResult = project.createNOpmResult("test","test",10.0);
    		project.addProjectResultOpm(1, opmResult);
    		
            // test 设置1号端口的sor和端面关联
    		project.addSorAssociationHeadFace(1,sorFile.getId(),headFaceFile.getId());
            // test 设置1号端口的sor和OPM关联
    		project.addSorAssociationOpm(1,sorFile.getId(),opmResult.getId());
    		
            // 2号端口
            sorFile = project.createProjectSorFile(project.generateSorFileName(2, 1310),"2口10km",sor);
    		// Port 2 gets two sor entries and one end-face entry, but unlike port 1 it gets no OPM
    		// result and no associations.
    		project.addProjectResultSor(2, sorFile);
    		sorFile = project.createProjectSorFile(project.generateSorFileName(2, 1310),"2口20km",sor);
    		project.addProjectResultSor(2, sorFile);
    		project.addProjectResultHeadFace(2, project.createProjectHeadFaceFile("1310_20km_headface", "2口端面", headFacePng));
    		
    		// 照片测试
    		project.addProjectPhoto(project.createProjectPhotoFile("机柜1","机柜1照片",photoPng));
    		project.addProjectPhoto(project.createProjectPhotoFile("机房","机房照片",photoPng));
    		
            // 添加判定条件
            NDecisionCondition dc = new NDecisionCondition();
            // The two conditions added below differ only in wavelength, 1310 versus 1550; every
            // loss and splitter threshold is identical.
            dc.setWaveLength(1310);
            dc.setAverageLoss(0.25f);
            dc.setConnectorLoss(0.3f);
            dc.setCurvedLoss(0.5f);
            dc.setTotalLoss(10.0f);
            dc.setReturnLoss(40.0f);
            dc.setSpliceLoss(0.3f);
            dc.setSplitter2(4.2f);
            dc.setSplitter4(7.1f);
            dc.setSplitter8(10.2f);
            dc.setSplitter16(13.5f);
            dc.setSplitter32(16.5f);
            dc.setSplitter64(20.5f);
            project.addDecisionCondition(dc);
            
            dc = new NDecisionCondition();
            dc.setWaveLength(1550);
            dc.setAverageLoss(0.25f);
            dc.setConnectorLoss(0.3f);
            dc.setCurvedLoss(0.5f);
            dc.setTotalLoss(10.0f);
            dc.setReturnLoss(40.0f);
            dc.setSpliceLoss(0.3f);
            dc.setSplitter2(4.2f);
            dc.setSplitter4(7.1f);
            dc.setSplitter8(10.2f);
            dc.setSplitter16(13.5f);
            dc.setSplitter32(16.5f);
            dc.setSplitter64(20.5f);
            project.addDecisionCondition(dc);
            
            // The integer return code is only printed, so the run continues whatever save reports.
            int ret = project.save();
            System.out.println(String.format("test->call project save,ret=%d", ret));
            
            // 更新光芯数
            ret = project.updateCoreCount(144);
            System.out.println(String.format("test->call project updateCoreCount,ret=%d", ret));
            
            // Saves again after the core-count update.
            ret = project.save();
            System.out.println(String.format("test->call project save,ret=%d", ret));
            
            // A separate instance opens the project by the name with ".npro" appended; a non-zero
            // load code is printed and ends the method before toString.
            NProject p2 = new NProject("D:\\demo\\tmp\\testWorkDirectory","我的项目.npro");
            ret = p2.load();
            if(ret != 0) {
            	System.out.println(String.format("test->call project load,ret=%d", ret));
            	return;
            }
            
            System.out.println(p2.toString());
            
            ret = p2.updateCoreCount(14);
            System.out.println(String.format("updateCoreCount=%d", ret));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Exercises the working-directory path: it creates a directory record with a new GUID and
     * saves it, adds a project through the directory, and fills and saves that project. It then
     * reopens the directory in a new instance and prints it.
     */
    private static void testWorkingDirectory() {
    	File sor = new File("d:\\16-160.sor");
    	File headFacePng = new File("D:\\demo\\tmp\\事件列表\\端面1.jpg");
    	File photoPng = new File("D:\\demo\\tmp\\demo\\login-bk.jpg");
    	try {
    		NWorkingDirectory wd = new NWorkingDirectory("D:\\demo\\tmp\\testWorkDirectory");
    		wd.setId(Guid.newGuid());
    		wd.setName("测试工作目录");
    		wd.setDescription("青岛市黄岛区");
    		
    		int ret = wd.save();
    		System.out.println(String.format("test->call save,ret=%d", ret));
    		
    		NProject p = wd.addProject("机柜10-1<>","48口交换机",48,DateTime.UTCNow());
    		p.setProjectId("abc");
    		p.setProjectType("type");
            NProjectSorFile sorFile = p.createProjectSorFile("1310_10km","1口10km",sor);
            sorFile.setCustomName(new String[] {"自定义标题1","自定义标题2"});
    		sorFile.setCustomValue(new String[] {"自定义1","自定义2"});
    		p.addProjectResultSor(1, sorFile);
    		p.addProjectResultSor(1, p.createProjectSorFile("1310_20km","1口20km",sor));
    		p.addProjectResultHeadFace(1, p.createProjectHeadFaceFile("1310_20km_headface", "1口端面", headFacePng));
    		// Port 2 reuses the names "1310_10km" and "1310_20km" already given to port 1's
    		// entries.
    		p.addProjectResultSor(2, p.createProjectSorFile("1310_10km","2口10km",sor));
    		p.addProjectResultSor(2, p.createProjectSorFile("1310_20km","2口20km",sor));
    		p.addProjectResultHeadFace(2, p.createProjectHeadFaceFile("1310_20km_headface", "2口端面", headFacePng));
    		p.addProjectPhoto(p.createProjectPhotoFile("机柜1","机柜1照片",photoPng));
    		p.addProjectPhoto(p.createProjectPhotoFile("机房","机房照片",photoPng));
    		
    		ret = p.save();
    		System.out.println(String.format("test->call project save,ret=%d", ret));
    		
    		// 工作目录重新加载，显示项目信息
    		NWorkingDirectory wd2 = new NWorkingDirectory("D:\\demo\\tmp\\testWorkDirectory");
    		// The open return code is printed, and wd2 is printed whatever that code is.
    		ret = wd2.open();
    		System.out.println(String.format("test->call open,ret=%d", ret));
    		System.out.println(wd2.toString());
    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
