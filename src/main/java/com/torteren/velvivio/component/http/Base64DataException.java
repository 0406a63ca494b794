/*
 * Checked IOException subtype that only carries a detail message, which it passes unchanged to
 * IOException.
 */
package com.torteren.velvivio.component.http;

import java.io.IOException;

/**
 * 
 * <b>Module </b>: Base64DataException<br/>
 * -----------------------------------------<br/> 
 */


public class Base64DataException extends IOException {
    public Base64DataException(String detailMessage) {
        super(detailMessage);
    }
}
