package com.draralin.record.baidu.recognization;

/**
 * Common base of the online, offline and NLU recognition parameter sets. It adds no settings of
 * its own.
 */
public class CommonRecogParams {
}
