/*
 * Wraps a single photo path string under a data field.
 */
package com.evmelor.portal.model;

public class PhotoInfo {

    public PhotoBean  data;
    public class PhotoBean{
        public String path;
    }

}
