/*
 * Stand-in for the Facebook SDK (com.facebook): the error a Facebook operation reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
