/*
 * Reports whether a Graphics target cannot draw semi-transparent colour; only FreeHEP's SWF
 * graphics is treated that way.
 */
package com.fr.base;

import java.awt.Graphics;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * 一些跟各Graphics相关的工具
 *
 */
public class GraphicsUtils {
	/**
	 * 是否是一些不支持半透明的显示设备
	 * @param g
	 * @return
	 */
    public static boolean isNotSupportARGB (Graphics g) {
    	return g instanceof SWFGraphics2D;
    }
}
