/*
 * Declares an empty public class in the online recognition package, with no fields or methods.
 */
package com.draralin.record.baidu.recognization.online;

public class InFileStream {
}
