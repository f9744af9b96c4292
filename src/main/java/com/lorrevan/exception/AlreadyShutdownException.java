/*
 * Unchecked exception that carries only a caller-supplied message, with no cause.
 */
package com.lorrevan.exception;

public class AlreadyShutdownException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public AlreadyShutdownException(final String message) {
      super(message);
   }
}
