/*
 * Declares a single callback that maps one integer id to another.
 */
package com.alterel.notification;

public interface IdMapper {
    int mapId(int id);
}
