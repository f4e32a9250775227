/*
 * Declares an empty class with no fields or methods, so instances carry no data.
 */
package com.dorlevo.powerleveling.bean;

public class YiJianLoginBean {
}
