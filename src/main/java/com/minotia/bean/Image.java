/*
 * Plain holder pairing a local file with an HTML image URL string.
 */
package com.minotia.bean;

import java.io.File;

public class Image {
    public File file;
    public String htmlImageUrl;
}
