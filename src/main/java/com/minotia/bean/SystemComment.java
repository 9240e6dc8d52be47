/*
 * Comment subclass that adds no fields and uses the base decoding unchanged.
 */
package com.minotia.bean;

import java.io.Serializable;

public class SystemComment extends Comment implements Serializable {

    private static final long serialVersionUID = 1842125449865071559L;

    public SystemComment() {
    }

}
