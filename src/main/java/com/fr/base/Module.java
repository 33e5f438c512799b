/*
 * Contract for modules that ModuleContext starts after their dependencies, calling start and then
 * start_4_655, and later stop.
 */
package com.fr.base;

import javax.servlet.ServletContext;

/**
 *
 * <p>编写Module注意事项，在Module实现中不能引用Web层的内容，如ModuleContext中
 * 传入的Servlet上下文不能转成WebApplicationContext，否则将不能把该Module部署到
 * 非Web环境中，如client和swingruner中
 * <p>
 *
 */
public interface Module {

    public void start ();
    public void start_4_655(ServletContext servletContext);
    public void stop ();
    public String[] getDependency();
}
