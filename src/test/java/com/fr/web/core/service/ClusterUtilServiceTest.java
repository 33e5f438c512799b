package com.fr.web.core.service;

import com.fr.web.ServerTestSupport;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=cluster_...: with no cluster set the server says so; with cluster settings that point at this
 * machine, it finds itself, tests the other servers over HTTP, passes requests meant for another
 * server on to it, and keeps result sharing off as no licence allows it.
 */
public class ClusterUtilServiceTest {

    @Test
    public void singleServerAndClusterOnThisMachine() throws Exception {
        ServerTestSupport server = new ServerTestSupport();
        // Started without prepare(): no cluster file is written, so the cluster is off.
        server.start();
        try {
            assertEquals("<html>Cluster is close!<br/></html>", server.get("op=cluster_test").body);
            assertEquals("<html>Cluster is close!<br/></html>", server.get("op=cluster_test_all").body);
            assertEquals("OK", server.get("op=test_cluster").body);
            // with no cluster a named server is not looked for
            assertEquals(200, server.get("op=test_cluster&cluster_redirect=s3").status);

            int port = new URL(server.url(null)).getPort();
            int deadPort;
            // Port 0 lets the system pick a free port. Once the socket is closed, nothing listens
            // there, so s3 cannot be reached.
            ServerSocket socket = new ServerSocket(0);
            deadPort = socket.getLocalPort();
            socket.close();
            // s1 is this server itself. s2 uses the same port, so requests to it reach this server
            // over HTTP and succeed.
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ClusterConfigManager>\n"
                    + "<Cluster useCluster=\"true\" useShare=\"true\" selfService=\"s1\" mainService=\"s1\"/>\n<Services>\n"
                    + service("s1", port) + service("s2", port) + service("s3", deadPort)
                    + "</Services>\n</ClusterConfigManager>\n";
            Files.write(new File(server.getWebInf(), "resources/cluster.xml").toPath(), xml.getBytes("UTF-8"));
            // the settings managers read their files again
            server.env();

            String test = server.get("op=cluster_test").body;
            assertTrue(test, test.startsWith("<html>Cluster is start!<br/>Cluster Share is not start!<br/>SELF:<br/>ServiceName:s1<br/>IP:127.0.0.1<br/>PORT:" + port));
            assertTrue(test, test.contains("NO1: ServiceName:s2 = 127.0.0.1:" + port + "/WebReport - <font color='green'>OK</font>"));
            assertTrue(test, test.contains("NO2: ServiceName:s3 = 127.0.0.1:" + deadPort + "/WebReport - <font color='red'>"));

            // the whole test asks each other server for its own test
            String all = server.get("op=cluster_test_all").body;
            assertTrue(all, all.contains("NO1: ServiceName:s2 = 127.0.0.1:" + port + "/WebReport<br/>"
                    + "------------------------------------------<br/>Test it(op = cluster_test) - RE:<br/><html>Cluster is start!"));

            // a request for another server is passed on; one for this server, or one already
            // passed on, is answered here
            assertEquals("OK", server.get("op=test_cluster&cluster_redirect=s2").body);
            // s3 points at the closed port, so passing the request on fails.
            assertEquals(500, server.get("op=test_cluster&cluster_redirect=s3").status);
            assertEquals("OK", server.get("op=test_cluster&cluster_redirect=s1").body);
            assertEquals("OK", server.get("op=test_cluster&cluster_redirect=s3&__redirect_from=s2").body);
            // a reportlet whose name starts with a server's name belongs to that server
            assertEquals(500, server.get("reportlet=s3_sales.cpt").status);
            // sharing stays off, so a reportlet of this server is shown here
            assertTrue(server.get("reportlet=nosuch.cpt").body.contains("Can not read the template nosuch.cpt."));
        } finally {
            server.dispose();
        }
    }

    /**
     * The webapp name gives the "/WebReport" that follows each address in the test output.
     */
    private static String service(String name, int port) {
        return "<Service name=\"" + name + "\" ip=\"127.0.0.1\" port=\"" + port + "\" webAppName=\"WebReport\"/>\n";
    }
}
