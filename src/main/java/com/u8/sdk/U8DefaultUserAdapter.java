/*
 * Adds nothing to U8UserAdapter; a subclass overrides only the methods it supports.
 */
package com.u8.sdk;

public abstract class U8DefaultUserAdapter extends U8UserAdapter {
}
