/*
 * Unchecked exception built from a message, with an optional wrapped cause.
 */
package com.lorrevan.exception;

/**
 * Base class for all {@link HandledRestApiException}s.
 */
public class HandledRestApiException extends RuntimeException {

   public HandledRestApiException(final String message) {
      super(message);
   }

   /**
    * Keeps the cause so the underlying failure's stack trace is preserved.
    */
   public HandledRestApiException(final String message, final Throwable cause) {
      super(message, cause);
   }

}
