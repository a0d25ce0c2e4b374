/*
 * Empty type in the openai package; it declares no fields or methods.
 */
package com.draralin.record.openai;

public class Delta {
}
