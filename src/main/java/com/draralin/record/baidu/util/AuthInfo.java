/*
 * Empty class marked deprecated; it declares no fields or methods.
 */
package com.draralin.record.baidu.util;

@Deprecated
public class AuthInfo {
}
