/*
 * Redeclares equals and hashCode to mark types used as hashed keys.
 */
package hu.lorrevan.common.entity;

public interface HashedKey {

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();
}
