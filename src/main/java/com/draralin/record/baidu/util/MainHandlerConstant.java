/*
 * Empty interface that declares no constants or methods.
 */
package com.draralin.record.baidu.util;

public interface MainHandlerConstant {
}
