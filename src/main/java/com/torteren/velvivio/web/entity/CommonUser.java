/*
 * An empty class with no fields or methods.
 */
package com.torteren.velvivio.web.entity;

public class CommonUser {
}
