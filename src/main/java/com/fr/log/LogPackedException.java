/*
 * Runtime wrapper that carries a LogDeclare and LogDuaration alongside another throwable, so
 * FRLogger can find them in a cause chain. Message, localized message, stack trace and every
 * printStackTrace form forward to the wrapped cause, so output shows the original failure rather
 * than the wrapper. The wrapped throwable must be non-null, because every override dereferences
 * getCause().
 */
package com.fr.log;

import java.io.PrintStream;
import java.io.PrintWriter;

public class LogPackedException extends RuntimeException {

   private LogDeclare declare;
   private LogDuaration duaration;

   /**
    * Constructor
    * @param throwable throwable
    */
   protected LogPackedException(Throwable throwable,
                                LogDeclare declare,
                                LogDuaration duaration){
      super(throwable);
      this.declare = declare;
      this.duaration = duaration;
   }

   public LogDeclare getLogDeclare(){
      return this.declare;
   }

   public LogDuaration getLogDuaration(){
     return this.duaration;
   }

   public String getLocalizedMessage(){
      return getCause().getLocalizedMessage();
   }

   public String getMessage(){
      return getCause().getMessage();
   }

     public StackTraceElement[] getStackTrace(){
         return getCause().getStackTrace();
      }

     public void printStackTrace(){
         getCause().printStackTrace();
     }

     public void printStackTrace(PrintStream ps){
         getCause().printStackTrace(ps);
     }

     public void printStackTrace(PrintWriter pw){
         getCause().printStackTrace(pw);
     }
}
