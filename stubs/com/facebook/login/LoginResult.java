/*
 * Stand-in for the Facebook SDK (com.facebook.login): the result of a successful sign-in. The
 * stand-in LoginManager never signs anyone in, so it carries nothing.
 */
package com.facebook.login;

public class LoginResult {
}
