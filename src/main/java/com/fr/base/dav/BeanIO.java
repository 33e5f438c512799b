package com.fr.base.dav;

/**
 * bean io interface.
 */
public interface BeanIO {

}
