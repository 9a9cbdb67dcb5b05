/*
 * Public class that declares no fields, constructors or methods.
 */
package com.zebra.test;

public class RespMessage {
}
