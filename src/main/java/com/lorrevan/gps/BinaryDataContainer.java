package com.lorrevan.gps;

/**
 * {@link BinaryDataContainer} is an interface that provides binary data container capabilities.
 */
public interface BinaryDataContainer {

   /**
    * Returns the binary data stored in the container.
    *
    * @return the binary data stored in the container
    */
   byte[] getBinaryData();

}
