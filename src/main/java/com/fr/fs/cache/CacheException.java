/*
 * A checked exception for cache failures, built from a message, a cause, or both.
 */
package com.fr.fs.cache;

public class CacheException extends Exception {

    public CacheException(Throwable e){
        super(e);
    }

     public CacheException(String msg, Throwable e){
        super(msg, e);
    }

    public CacheException(String msg){
        super(msg);
    }

}
