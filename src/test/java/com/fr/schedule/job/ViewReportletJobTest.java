package com.fr.schedule.job;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.EmailManager;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.DefaultTemplateCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateWorkBookIO;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.ViewScheduleSavedInfo;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.output.OutputFileFormat;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.trigger.OnceITrigger;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.dav.LocalEnv;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.platform.entry.ReportletEntry;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A view task of a reportlet entry run by the Quartz scheduler: the report's files are saved in
 * the task's run folder with their info.xml, mailed (GreenMail on loopback) and sent by FTP
 * (Apache FtpServer on loopback).
 */
public class ViewReportletJobTest {

    @Test
    public void viewTaskSavesMailsAndSendsTheReport() throws Exception {
        File webInf = Files.createTempDirectory("schedule").toFile();
        LocalEnv env = new LocalEnv(webInf.getAbsolutePath());
        FRContext.setCurrentEnv(env);
        writeTemplate(env);

        GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser("report@localhost", "report", "secret");
        mail.start();
        File ftpHome = new File(webInf, "ftphome");
        new File(ftpHome, "out").mkdirs();
        int ftpPort = freePort();
        FtpServer ftp = startFtp(ftpHome, ftpPort);
        Scheduler scheduler = null;
        try {
            EmailManager email = new EmailManager();
            email.setMailHost("127.0.0.1");
            email.setUser("report");
            email.setPassword("secret");
            email.setFromEmailAddress("report@localhost");
            ConfigManager.getInstance().setEmailManager(email);

            ReportletEntry entry = saveEntry();
            ScheduleTask task = saveTask(entry, ftpPort);

            Properties p = new Properties();
            p.put("org.quartz.scheduler.instanceName", "jschedTest");
            p.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
            p.put("org.quartz.threadPool.threadCount", "1");
            p.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
            scheduler = new StdSchedulerFactory(p).getScheduler();
            ScheduleContext.setScheduler(scheduler);
            scheduler.start();
            entry.schedule(scheduler, task);

            assertTrue("no mail", mail.waitForIncomingEmail(30000, 1));
            MimeMessage message = mail.getReceivedMessages()[0];
            assertEquals("Daily sales", message.getSubject());
            Multipart parts = (Multipart) message.getContent();
            assertEquals(3, parts.getCount());
            assertEquals("sales.pdf", parts.getBodyPart(1).getFileName());
            assertEquals("sales.xls", parts.getBodyPart(2).getFileName());

            // the run folder is the one the saved runs are looked up in
            File taskDir = new File(new File(webInf, "schedule"), "daily");
            String[] runs = taskDir.list();
            assertEquals(1, runs.length);
            Map request = new HashMap();
            request.put("taskname", "daily");
            request.put("savetime", runs[0]);
            File runDir = ScheduleUtils.getScheduleSavaPathFile(request);
            ViewScheduleSavedInfo info = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(
                    new FileInputStream(new File(runDir, "info.xml")), new ViewScheduleSavedInfo());
            assertEquals("sales.pdf", info.getPDFName(Collections.EMPTY_MAP));
            assertTrue(new File(runDir, "sales.cpr").length() > 0);
            assertTrue(new String(Files.readAllBytes(new File(runDir, "sales.pdf").toPath()), "ISO-8859-1").startsWith("%PDF"));

            // the result workbook is kept out of the actions
            assertSent(new File(runDir, "sales.pdf"), new File(ftpHome, "out"));
            assertSent(new File(runDir, "sales.xls"), new File(ftpHome, "out"));
            assertTrue(!new File(new File(ftpHome, "out"), "sales.cpr").exists());
        } finally {
            if (scheduler != null) {
                scheduler.shutdown(true);
                ScheduleContext.setScheduler(null);
            }
            ftp.stop();
            mail.stop();
        }
    }

    /**
     * The file arrives whole in the FTP folder (the upload may still be running).
     */
    private static void assertSent(File file, File ftpDir) throws Exception {
        File sent = new File(ftpDir, file.getName());
        for (int i = 0; i < 100 && sent.length() < file.length(); i++) {
            Thread.sleep(100);
        }
        assertEquals(file.length(), sent.length());
    }

    private static void writeTemplate(LocalEnv env) throws Exception {
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=\"Sales of \" + $region")));
        book.addReport(sheet);
        TemplateWorkBookIO.writeTemplateWorkBook(env, book, "sales.cpt");
    }

    /**
     * The platform keeps the entries; their table is made as the platform's DAO makes it.
     */
    private static ReportletEntry saveEntry() throws Exception {
        DAOManagerFactory.createJDBCDAOManager(new JdbcDaoProperties() {
            public JDBCDatabaseConnection createDataBaseConnection() {
                return PlatformDB.getDB();
            }

            public ObjectTableMapper[] getAllObjTableMappers() {
                return new ObjectTableMapper[]{ReportletEntry.TABLE_MAPPER};
            }
        }).checkTables();
        ReportletEntry entry = new ReportletEntry();
        entry.setId(7);
        entry.setDisplayName("Sales");
        entry.setWebletPath("sales.cpt");
        ScheduleContext.createDAOSession().saveOrUpdate(entry);
        return entry;
    }

    private static ScheduleTask saveTask(ReportletEntry entry, int ftpPort) throws Exception {
        OutputFileFormat format = new OutputFileFormat();
        format.setFormat(OutputFileFormat.CPT | OutputFileFormat.PDF | OutputFileFormat.EXCEL);
        FileActionList actions = new FileActionList();
        actions.setEmailNotification(new EmailNotification("boss@localhost", null, null, "Daily sales", "See the files."));
        FTPTransmission ftp = new FTPTransmission();
        ftp.setServerAddress("127.0.0.1");
        ftp.setPort(ftpPort);
        ftp.setSavePath("out");
        ftp.setUsername("sched");
        ftp.setPassword("pw");
        actions.setFtpTransmission(ftp);
        ScheduledOutput output = new ScheduledOutput("sales", "daily sales", new FileRepository(), format, actions);
        TransmitParameters parameters = new TransmitParameters(new Parameter[]{new Parameter("region", "North")});
        ScheduleTask task = new ScheduleTask(entry.getId(), "daily", "every day", new OnceITrigger(), parameters, output);
        ScheduleContext.createDAOSession().saveOrUpdate(task);
        assertNotNull(ScheduleContext.createDAOSession().load(ScheduleTask.class, task.getId()));
        return task;
    }

    private static FtpServer startFtp(File home, int port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        org.apache.ftpserver.ftplet.UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("sched");
        user.setPassword("pw");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(java.util.Arrays.asList(new Authority[]{new WritePermission()}));
        users.save(user);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
