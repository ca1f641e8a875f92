/*
 * Defines two plain result values, NOT_FOUND and SUCCESS, carrying no data.
 */
package me.dortedex.mdonate.type;

public enum ResponseType {

    NOT_FOUND,
    SUCCESS;

}
