package nl.calbetor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import nl.beldelix.DateTime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J30: the project store, through its working directory. */
public class NWorkingDirectoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aProjectAddedWithASorResultIsListedWhenTheDirectoryIsOpenedAgain() throws Exception {
        String path = new File(tmp.getRoot(), "site").getPath();
        NWorkingDirectory directory = new NWorkingDirectory(path);
        assertEquals(0, directory.save());
        NProject project = directory.addProject("Cab 7", "24 port", 24, DateTime.UTCNow());

        File sor = new File(project.getResultSorPath(1), "port1_1310.sor");
        Files.copy(Paths.get("src/test/resources/sor/fixture.sor"), sor.toPath());
        assertEquals(0, project.addProjectResultSor(1, project.createProjectSorFile("1310 nm", "port 1", sor)));
        assertEquals(0, project.save());

        NWorkingDirectory reopened = new NWorkingDirectory(path);
        assertEquals(0, reopened.open());
        NProject listed = reopened.getProjectFromIndex(0);
        assertEquals("Cab 7", listed.getName());
        assertEquals("port1_1310.sor", listed.getProjectResult(1).getSorFileList().get(0).getFileName());
    }

    @Test
    public void aLossSavedWhereTheDecimalSeparatorIsACommaLoadsBack() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            String path = new File(tmp.getRoot(), "site").getPath();
            NWorkingDirectory directory = new NWorkingDirectory(path);
            assertEquals(0, directory.save());
            NProject project = directory.addProject("Cab 8", "12 port", 12, DateTime.UTCNow());
            NDecisionCondition condition = new NDecisionCondition();
            condition.setWaveLength(1310);
            condition.setSpliceLoss(0.25f);
            project.addDecisionCondition(condition);
            assertEquals(0, project.save());

            NWorkingDirectory reopened = new NWorkingDirectory(path);
            assertEquals(0, reopened.open());
            assertEquals(0.25f, reopened.getProjectFromIndex(0).getDecisionCondition(1310).getSpliceLoss(), 0f);
        } finally {
            Locale.setDefault(before);
        }
    }
}
