/*
 * Builds, starts and returns an embedded Tomcat for the example pages. The tests call start with
 * port 0 and read the bound port back, while main runs it until the server is told to shut down.
 */
package privaza.jsp.tags.validators;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;

/**
 * Starts the example web app, src/example/webapp, in embedded Tomcat 9 at the root context,
 * with target/classes mounted as /WEB-INF/classes: Jasper finds the tag library descriptor
 * under META-INF there as it would in the jar. Listens on 8080, or on the port given.
 */
public class ExampleServer
{
  public static Tomcat start(int port) throws Exception
  {
    Tomcat tomcat = new Tomcat();
    // Work files go under target/tomcat rather than a temporary directory.
    tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
    tomcat.setPort(port);
    // In Tomcat 9 the default connector exists only after getConnector is called, so this line is
    // what makes the server listen.
    tomcat.getConnector();
    Context context = tomcat.addWebapp("", new File("src/example/webapp").getAbsolutePath());
    // exec:java runs this in a class loader of its own, which the web app must see through
    context.setParentClassLoader(ExampleServer.class.getClassLoader());
    WebResourceRoot resources = new StandardRoot(context);
    // Pre-resources are searched before the web app's own files.
    resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/classes",
        new File("target/classes").getAbsolutePath(), "/"));
    context.setResources(resources);
    tomcat.start();
    return tomcat;
  }

  public static void main(String[] args) throws Exception
  {
    Tomcat tomcat = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("Open http://localhost:" + tomcat.getConnector().getLocalPort() + "/form.jsp");
    tomcat.getServer().await();
  }
}
