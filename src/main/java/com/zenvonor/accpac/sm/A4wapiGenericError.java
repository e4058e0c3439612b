/*
 * Unchecked Error that carries a domain string and an integer value alongside the context message,
 * with both appended to the reported message.
 */
package com.zenvonor.accpac.sm;

import net.jcip.annotations.NotThreadSafe;

/**
 * An A4wapi error identified by a domain and a value.
 */

@NotThreadSafe
public class A4wapiGenericError extends java.lang.Error {

    private final String domain;
    private final int value;
    
    public String getDomain() {
        return domain;
    }
    
    public int getValue() {
        return value;
    }
    
    public A4wapiGenericError(String domain, int value, String context) {
        super(context);
        this.domain = domain;
        this.value = value;
    }
    
    @Override
    public String getMessage() {
        // For example, context "open failed", domain "X" and value 3 give "open failed domain X
        // value 3"; a null context shows as "null".
        return super.getMessage() + " domain " + domain + " value " + value;
    }
}
