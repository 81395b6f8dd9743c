/*
 * Empty class with no members or behavior of its own.
 */
package com.tencent.fifamobile;

public class DataBindingTriggerClass {
}
