/*
 * Empty public class in the util package, with no members.
 */
package com.draralin.record.baidu.util;

public class Logger {
}
