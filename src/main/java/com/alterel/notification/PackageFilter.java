/*
 * Declares a predicate that decides whether a package name is accepted.
 */
package com.alterel.notification;

public interface PackageFilter {
    boolean accept(String packageName);
}
