/*
 * Contract for objects that supply their own JSON value as a byte array that is already escaped.
 */
package com.torteren.velvivio.component.http;

/**
 * 
 * <b>Module </b>: JsonValueInterface<br/>
 * -----------------------------------------<br/> 
 */


public interface JsonValueInterface  {
    public byte[] getEscapedJsonValue();
}
