/*
 * Declares an empty class in the adapter package with no fields or methods.
 */
package com.lorvelia.weishengjianzhuangxiu.adapter;

public class CategoryAdapter {
}
