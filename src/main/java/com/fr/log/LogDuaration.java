package com.fr.log;

import java.util.Map;

/**
 * The interface Duaration unit.这里可以是server，可以session.一般是
 * 当前登录用户ID等参数。
 */
public interface LogDuaration {

   /**
    * Get the duaration prefix.
    * @return the prefix of duaration
    */
   String getDuarationPrefix();

   /**
    * Get  Duration parameters
    */
   Map duarationParameters();

}
